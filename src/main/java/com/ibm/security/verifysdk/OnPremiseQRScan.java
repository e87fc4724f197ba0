/*
 * Turns the JSON text of a scanned QR code into a code, client id, details URL, version and SSL
 * option, and carries these values through Android Parcels. The parsing constructor reads the JSON
 * with Jackson into the nested parser class, copies its fields, requires the code, client id and
 * details URL, and then makes sure the details URL names the client id. The no-argument
 * constructor lets CREATOR fill an instance straight from a Parcel. writeToParcel and
 * createFromParcel must read and write the fields in the same order.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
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

@SuppressLint("LongLogTag")
public final class OnPremiseQRScan implements IQRScanResult {

  private static final String TAG = "com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.13)";
  /**
   *  Code read from the QR code
   * */
  public String code = "";

  /**
   *  URL used to get details from the server.
   * */
  public String detailsUrl = "";

  /**
   *  Client id read from the QR code.
   * */
  public String clientId = "";

  /**
   * Field indicates whether SSL certificate errors should be ignored
   * */
  public boolean ignoreSslCerts = false;

  /**
   * Version of the QR code
   * */
  public int version = 0;

  /**
   * Jackson fills these package-private fields directly because the mapper's visibility is set to
   * ANY.
   */
  public static class OnPremiseQrScanParser {
    @JsonProperty("code")
    String code;
    @JsonProperty("details_url")
    String details_url;
    @JsonProperty("client_id")
    String client_id;
    /**
     * A primitive int, so a QR payload with no version leaves it at 0, and the constructor does
     * not reject that.
     */
    @JsonProperty("version")
    int version;
    @JsonProperty("options")
    String options;

    private OnPremiseQrScanParser() {}
  }

  public OnPremiseQRScan() {}

  /**
   * Creates instance of OnPremiseQRScan
   * @param data data giving scanned QR code data
   * @throws VerifySdkException       if there was an error parsing the data
   */

  public OnPremiseQRScan(String data) throws VerifySdkException, IllegalArgumentException {
    Log.i(TAG, LookupStrings.decode(""));
    LookupStrings.decode("");
    try {
      ObjectMapper mapper = new ObjectMapper();
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
      // Unknown keys in the scanned JSON are ignored instead of failing the parse.
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      OnPremiseQrScanParser parser = mapper.readValue(data, OnPremiseQrScanParser.class);
      this.code = parser.code;
      this.clientId = parser.client_id;
      this.version = parser.version;

      SdkUtils.requireNotNull(code, LookupStrings.decode(""));
      SdkUtils.requireNotNull(clientId, LookupStrings.decode(""));
      SdkUtils.requireNotNull(parser.details_url, LookupStrings.decode(""));
      if (parser.details_url.contains("client_id")) {
        this.detailsUrl = parser.details_url;
      } else {
        this.detailsUrl = parser.details_url + "?client_id=" + this.clientId;
      }

      // For example, "ignoreSslCerts=true,x=1" sets the flag to true. Keys are trimmed but values
      // are not, and Boolean.valueOf accepts only "true" in any case. If the key repeats, the last
      // entry wins.
      if(parser.options != null) {
        String[] options = parser.options.split(",");
        for (String option : options) {
          String[] entry = option.split("=");
          if (entry.length > 1 && entry[0].trim().equals("ignoreSslCerts")) {
            this.ignoreSslCerts = Boolean.valueOf(entry[1]);
          }
        }
      }
    } catch (IOException ex) {
      // Only IOException from Jackson is wrapped here, and the raw scanned text is attached under
      // "data".
      VerifySdkException exception = new VerifySdkException(ex, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
      exception.put("data",data);
      throw exception;
    } finally {
      Log.i(TAG, LookupStrings.decode(""));
    }
  }

  /**
   *  Parcelable APIs used to preserve state
   */
  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    Log.i(TAG, LookupStrings.decode(""));
    // This write order must match the read order in createFromParcel: code, detailsUrl, clientId,
    // version, then the flag as a byte.
    out.writeString(code);
    out.writeString(detailsUrl);
    out.writeString(clientId);
    out.writeInt(version);
    out.writeByte((byte)(ignoreSslCerts? 1 : 0));
    Log.i(TAG, LookupStrings.decode(""));
  }

  /**
   *  Parcelable APIs used to preserve state
   */
  public static final Parcelable.Creator<OnPremiseQRScan> CREATOR = new Parcelable.Creator() {
    @Override
    public OnPremiseQRScan createFromParcel(Parcel source) {
      Log.i(TAG, LookupStrings.decode(""));
      try {
        // Uses the no-argument constructor, so no JSON parsing or null checks run when an instance
        // is rebuilt from a Parcel.
        OnPremiseQRScan src = new OnPremiseQRScan();
        src.code = source.readString();
        src.detailsUrl = source.readString();
        src.clientId = source.readString();
        src.version = source.readInt();
        src.ignoreSslCerts = source.readByte() != 0;
        return src;
      } finally {
        Log.i(TAG, LookupStrings.decode(""));
      }
    }

    @Override
    public OnPremiseQRScan[] newArray(int size) {
      return new OnPremiseQRScan[size];
    }
  };
}
