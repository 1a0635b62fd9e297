/*
 * Adds a WCDMA cell's identity and signal readings, tagged with type wcdma, to the JSON kept by
 * CellInfoBase. Getters that depend on the platform version are chosen through the
 * isMccStringSupported and isChannelNumberSupported checks. Additional PLMNs are added only from
 * API 30.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(
   api = 18
)
public class WcdmaCellInfo extends CellInfoBase {
   @SuppressLint({"NewApi"})
   public WcdmaCellInfo(@NonNull CellInfoWcdma cellInfo, Logger3 logger) {
      super(cellInfo, logger);

      CellIdentityWcdma identity;
      try {
         identity = cellInfo.getCellIdentity();
         CellSignalStrengthWcdma signalStrength = cellInfo.getCellSignalStrength();
         Object mcc;
         this.json.put("type", "wcdma");
         // With string support the code is read as a String, otherwise through the int getter. A
         // null string becomes JSONObject.NULL, so the key is still written.
         if (isMccStringSupported()) {
            mcc = identity.getMccString();
         } else {
            mcc = identity.getMcc();
         }

         this.json.put("mcc", mcc != null ? mcc : JSONObject.NULL);
         if (isMccStringSupported()) {
            mcc = identity.getMncString();
         } else {
            mcc = identity.getMnc();
         }

         this.json.put("mnc", mcc != null ? mcc : JSONObject.NULL);
         this.json.put("cid", identity.getCid());
         this.json.put("asu", signalStrength.getAsuLevel());
         this.json.put("dbm", signalStrength.getDbm());
         this.json.put("level", signalStrength.getLevel());
         // Without channel-number support, uarfcn is stored as JSONObject.NULL rather than left
         // out.
         this.json.put("uarfcn", isChannelNumberSupported() ? identity.getUarfcn() : JSONObject.NULL);
         if (Build.VERSION.SDK_INT >= 30) {
            this.json.put("additional_plmns", this.getAdditionalPlmns(identity));
         }
      } catch (JSONException e) {
      }

   }
}
