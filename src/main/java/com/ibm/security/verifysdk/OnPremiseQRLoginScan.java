package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import unnamed.LookupStrings;

/**
 * Create an object for the QR code scan result.
 */

public final class OnPremiseQRLoginScan implements IQRScanResult {

  private static final String TAG = "com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.13)";
  /**
   * LSI value read from the QR code
   */
  public String lsi = "";

  /**
   *  URL used to get details from the server.
   * */
  public String detailsUrl = "";

  /**
   * Field indicates whether SSL certificate errors should be ignored
   * */
  public boolean ignoreSslCerts = false;

  /**
   * Field indicates the version of the QR code involved in this authentication
   * */
  public int version;

  /**
   * Version is a primitive int, so an absent "version" key reads as 0.
   */
  public static class OnPremiseQRLoginScanParser {
    @JsonProperty("lsi")
    String lsi;
    @JsonProperty("details_url")
    String details_url;
    @JsonProperty("version")
    int version;
    @JsonProperty("options")
    String options;

    private OnPremiseQRLoginScanParser() {}
  }

  /**
   * Used by CREATOR to rebuild an instance from a Parcel.
   */
  public OnPremiseQRLoginScan() {}

  /**
   * Creates instance of OnPremiseQRLoginScan
   *
   *
   * @param data giving scanned QR code data
   *
   * @throws VerifySdkException       if an error occurred parsing the data
   */

  public OnPremiseQRLoginScan(String data) throws VerifySdkException {
    Log.i(TAG, LookupStrings.decode(""));
    // The masked copy is used only for the exception payload. The greedy match keeps the last four
    // alphanumerics, e.g. "code":"abcdef1234" becomes "code":"******************1234". A code of
    // four or fewer characters does not match and is left as is.
    String dataWithMaskCode = data.replaceAll( "\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"","\"code\":\"******************$1\"");
    try {
      ObjectMapper mapper = new ObjectMapper();
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      OnPremiseQRLoginScan.OnPremiseQRLoginScanParser parser = mapper.readValue(data, OnPremiseQRLoginScan.OnPremiseQRLoginScanParser.class);

      String lsi = parser.lsi;
      if (lsi == null) {
        throw new IllegalArgumentException(LookupStrings.decode(""));
      }
      String details_url = parser.details_url;
      if (details_url == null) {
        throw new IllegalArgumentException(LookupStrings.decode(""));
      }
      int version = parser.version;
      // Zero stands for a missing version, because the parser field defaults to 0.
      if (version == 0) {
        throw new IllegalArgumentException(LookupStrings.decode(""));
      }

      this.lsi = lsi;
      this.detailsUrl = details_url;
      this.version = version;

      // Options look like "key=value,key=value". Only ignoreSslCerts is read, and a later entry
      // overrides an earlier one. Boolean.valueOf gives true only for "true" in any case, and the
      // value is not trimmed.
      if(parser.options != null && !parser.options.isEmpty()) {
        String[] options = parser.options.split(",");
        for (String option : options) {
          String[] entry = option.split("=");
          if (entry.length > 1 && entry[0].trim().equals("ignoreSslCerts")) {
            this.ignoreSslCerts = Boolean.valueOf(entry[1]);
          }
        }
      }
    } catch (IOException | IllegalArgumentException ex) {
      // Parse and validation failures are both reported as AUTHENTICATION_UNABLE_TO_PARSE,
      // carrying the masked data.
      VerifySdkException exception = new VerifySdkException(ex, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
      exception.put("data",dataWithMaskCode);
      throw exception;
    } finally {
      Log.i(TAG, LookupStrings.decode(""));
    }
  }

  /**
   *  Parcelable APIs used to preserve state and simply implemented here
   */
  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Write order must match the read order in createFromParcel: detailsUrl, lsi, version, flag
    // byte.
    out.writeString(detailsUrl);
    out.writeString(lsi);
    out.writeInt(version);
    out.writeByte((byte)(ignoreSslCerts? 1 : 0));
  }

  /**
   *  Parcelable APIs used to preserve state and simply implemented here
   */
  public static final Parcelable.Creator<OnPremiseQRLoginScan> CREATOR = new Parcelable.Creator() {
    @Override
    public OnPremiseQRLoginScan createFromParcel(Parcel source) {
      SdkUtils.requireNotNull(source, "Parcel is null");
      OnPremiseQRLoginScan src = new OnPremiseQRLoginScan();
      src.detailsUrl =  source.readString();
      src.lsi =  source.readString();
      src.version =  source.readInt();
      src.ignoreSslCerts = source.readByte() != 0;
      return src;
    }

    @Override
    public OnPremiseQRLoginScan[] newArray(int size) {
      return new OnPremiseQRLoginScan[size];
    }
  };
}
