/*
 * Immutable value holder for twelve device and build attributes that implements the datatransport
 * AndroidClientInfo getters by returning the stored fields. Any field may be null. equals compares
 * the fields one by one, with null matching only null. hashCode mixes the same twelve fields in
 * the same order, so objects that are equal also hash equally. toString lists every field by name.
 */
package unnamed;

public final class AndroidClientInfo extends com.google.android.datatransport.cct.internal.AndroidClientInfo {
   /**
    * The only boxed Integer field; the other eleven are Strings, and none is checked for null at
    * construction.
    */
   public final Integer sdkVersion;
   public final String model;
   public final String hardware;
   public final String device;
   public final String product;
   public final String osBuild;
   public final String manufacturer;
   public final String fingerprint;
   public final String locale;
   public final String country;
   public final String mccMnc;
   public final String applicationBuild;

   /**
    * Arguments are stored as given, with no validation. This parameter order is the order that
    * toString, equals and hashCode walk through the fields.
    */
   public AndroidClientInfo(Integer sdkVersion, String model, String hardware, String device, String product, String osBuild, String manufacturer, String fingerprint, String locale, String country, String mccMnc, String applicationBuild) {
      this.sdkVersion = sdkVersion;
      this.model = model;
      this.hardware = hardware;
      this.device = device;
      this.product = product;
      this.osBuild = osBuild;
      this.manufacturer = manufacturer;
      this.fingerprint = fingerprint;
      this.locale = locale;
      this.country = country;
      this.mccMnc = mccMnc;
      this.applicationBuild = applicationBuild;
   }

   /**
    * Like every getter here, it returns its field unchanged, null included; equals reads the other
    * object only through these getters.
    */
   @Override
   public final Integer getSdkVersion() {
      return this.sdkVersion;
   }

   @Override
   public final String getModel() {
      return this.model;
   }

   @Override
   public final String getHardware() {
      return this.hardware;
   }

   @Override
   public final String getDevice() {
      return this.device;
   }

   @Override
   public final String getProduct() {
      return this.product;
   }

   @Override
   public final String getOsBuild() {
      return this.osBuild;
   }

   @Override
   public final String getManufacturer() {
      return this.manufacturer;
   }

   @Override
   public final String getFingerprint() {
      return this.fingerprint;
   }

   @Override
   public final String getLocale() {
      return this.locale;
   }

   @Override
   public final String getCountry() {
      return this.country;
   }

   @Override
   public final String getMccMnc() {
      return this.mccMnc;
   }

   @Override
   public final String getApplicationBuild() {
      return this.applicationBuild;
   }

   @Override
   public final String toString() {
      // String concatenation prints a null field as the text null, so this never fails on missing
      // values.
      return "AndroidClientInfo{sdkVersion=" + this.sdkVersion + ", model=" + this.model + ", hardware=" + this.hardware + ", device=" + this.device + ", product=" + this.product + ", osBuild=" + this.osBuild + ", manufacturer=" + this.manufacturer + ", fingerprint=" + this.fingerprint + ", locale=" + this.locale + ", country=" + this.country + ", mccMnc=" + this.mccMnc + ", applicationBuild=" + this.applicationBuild + "}";
   }

   @Override
   public final boolean equals(Object o) {
      // Identity shortcut that skips the twelve field comparisons when an object is compared with
      // itself.
      if (o == this) {
         return true;
      } else {
         // Accepts any AndroidClientInfo and reads the other side through its getters, so equality is
         // by field values, not by concrete class.
         if (o instanceof com.google.android.datatransport.cct.internal.AndroidClientInfo) {
            // Labeled block: the first field that differs breaks out to the return false after it,
            // and reaching the end means all twelve fields matched.
            mismatch: {
               com.google.android.datatransport.cct.internal.AndroidClientInfo that = (com.google.android.datatransport.cct.internal.AndroidClientInfo)o;
               // The same null-safe pattern repeats for each field. A null here matches only a
               // null getter result; otherwise this side's equals decides. So a non-null field
               // compared with a null one is a mismatch, whichever side holds the null.
               if (this.sdkVersion == null) {
                  if (that.getSdkVersion() != null) {
                     break mismatch;
                  }
               } else if (!this.sdkVersion.equals(that.getSdkVersion())) {
                  break mismatch;
               }

               if (this.model == null) {
                  if (that.getModel() != null) {
                     break mismatch;
                  }
               } else if (!this.model.equals(that.getModel())) {
                  break mismatch;
               }

               if (this.hardware == null) {
                  if (that.getHardware() != null) {
                     break mismatch;
                  }
               } else if (!this.hardware.equals(that.getHardware())) {
                  break mismatch;
               }

               if (this.device == null) {
                  if (that.getDevice() != null) {
                     break mismatch;
                  }
               } else if (!this.device.equals(that.getDevice())) {
                  break mismatch;
               }

               if (this.product == null) {
                  if (that.getProduct() != null) {
                     break mismatch;
                  }
               } else if (!this.product.equals(that.getProduct())) {
                  break mismatch;
               }

               if (this.osBuild == null) {
                  if (that.getOsBuild() != null) {
                     break mismatch;
                  }
               } else if (!this.osBuild.equals(that.getOsBuild())) {
                  break mismatch;
               }

               if (this.manufacturer == null) {
                  if (that.getManufacturer() != null) {
                     break mismatch;
                  }
               } else if (!this.manufacturer.equals(that.getManufacturer())) {
                  break mismatch;
               }

               if (this.fingerprint == null) {
                  if (that.getFingerprint() != null) {
                     break mismatch;
                  }
               } else if (!this.fingerprint.equals(that.getFingerprint())) {
                  break mismatch;
               }

               if (this.locale == null) {
                  if (that.getLocale() != null) {
                     break mismatch;
                  }
               } else if (!this.locale.equals(that.getLocale())) {
                  break mismatch;
               }

               if (this.country == null) {
                  if (that.getCountry() != null) {
                     break mismatch;
                  }
               } else if (!this.country.equals(that.getCountry())) {
                  break mismatch;
               }

               if (this.mccMnc == null) {
                  if (that.getMccMnc() != null) {
                     break mismatch;
                  }
               } else if (!this.mccMnc.equals(that.getMccMnc())) {
                  break mismatch;
               }

               if (this.applicationBuild == null) {
                  if (that.getApplicationBuild() != null) {
                     break mismatch;
                  }
               } else if (!this.applicationBuild.equals(that.getApplicationBuild())) {
                  break mismatch;
               }

               return true;
            }

            // Reached only through a break mismatch from one of the twelve checks above.
            return false;
         } else {
            // null also lands here, because instanceof is false for null.
            return false;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Start at 1, then for each field multiply by 1000003 and XOR in that field's hash, with 0
      // for null. For example, with sdkVersion 5 (Integer hash 5), the first step gives 1000003 ^
      // 5 = 1000006. Int overflow wraps silently, and because the field order matters, swapping
      // two fields' values changes the result.
      int h = 1;
      h *= 1000003;
      h ^= this.sdkVersion == null ? 0 : this.sdkVersion.hashCode();
      h *= 1000003;
      h ^= this.model == null ? 0 : this.model.hashCode();
      h *= 1000003;
      h ^= this.hardware == null ? 0 : this.hardware.hashCode();
      h *= 1000003;
      h ^= this.device == null ? 0 : this.device.hashCode();
      h *= 1000003;
      h ^= this.product == null ? 0 : this.product.hashCode();
      h *= 1000003;
      h ^= this.osBuild == null ? 0 : this.osBuild.hashCode();
      h *= 1000003;
      h ^= this.manufacturer == null ? 0 : this.manufacturer.hashCode();
      h *= 1000003;
      h ^= this.fingerprint == null ? 0 : this.fingerprint.hashCode();
      h *= 1000003;
      h ^= this.locale == null ? 0 : this.locale.hashCode();
      h *= 1000003;
      h ^= this.country == null ? 0 : this.country.hashCode();
      h *= 1000003;
      h ^= this.mccMnc == null ? 0 : this.mccMnc.hashCode();
      h *= 1000003;
      h ^= this.applicationBuild == null ? 0 : this.applicationBuild.hashCode();
      return h;
   }
}
