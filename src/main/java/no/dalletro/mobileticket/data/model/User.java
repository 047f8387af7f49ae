/*
 * Holds a user's account data as parsed from a server JSON object, carried across a Parcel, and
 * handed to UserPreferences for storage. parseFromJson fills the fields and turns the literal text
 * "null" into an empty string for the optional ones. toRequestMap copies only the non-empty fields
 * it sends into a request map. equals and hashCode both use all 18 fields.
 */
package no.dalletro.mobileticket.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences User model
 */
public final class User implements Parcelable {

    public String userId;

    public String phone;

    /**
     * Not set by parseFromJson. It is sent by toRequestMap only when non-empty, and it is part of
     * the Parcel, equals and hashCode.
     */
    public String password;

    public String email;

    /**
     * Not set by parseFromJson, so it keeps whatever value it had before parsing.
     */
    public String name;

    public String cardStatus;

    public String smsStatus;

    /**
     * canCard and canSms are 0 when the JSON lacks can_card or can_sms.
     */
    public int canCard;

    public int canSms;

    public String cardNumber;

    /**
     * parseFromJson copies email into this, so both start out equal after parsing.
     */
    public String contactEmail;

    public String receiptEmail;

    public String specialFeeCode;

    public String feeSpecialId;

    public String feeSpecialName;

    public String sasCard;

    public String sasBonusSum;

    public String payment;

    public User() {
        // Empty default ctor
    }

    /**
     * Reads in the same order writeToParcel writes; keep the two in step when adding a field.
     */
    User(final Parcel in) {
        userId = in.readString();
        phone = in.readString();
        password = in.readString();
        email = in.readString();
        name = in.readString();
        cardStatus = in.readString();
        smsStatus = in.readString();
        canCard = in.readInt();
        canSms = in.readInt();
        cardNumber = in.readString();
        contactEmail = in.readString();
        receiptEmail = in.readString();
        specialFeeCode = in.readString();
        feeSpecialId = in.readString();
        feeSpecialName = in.readString();
        sasCard = in.readString();
        sasBonusSum = in.readString();
        payment = in.readString();
    }

    /**
     * Replaces the credentials stored through UserPreferences with three empty strings; this
     * object and other instances are not changed.
     */
    public static void clearStoredUser(final Context context) {
        new UserPreferences(context).saveCredentials("", "", "");
    }

    public static void saveUser(final Context context, final User user) {
        new UserPreferences(context).saveUser(user);
    }

    /**
     * Fields absent from the JSON become "" or 0, while name and password are left untouched, so
     * parsing into an existing User keeps those two.
     */
    public void parseFromJson(final JSONObject json) throws JSONException {
        // The only required key: getString throws JSONException when id is missing, and since it
        // is read first, no field has been changed yet.
        userId = json.getString("id");
        phone = json.optString("phone", "");
        email = json.optString("email", "");
        contactEmail = email;
        payment = json.optString("payment", "");
        cardStatus = json.optString("card_status", "");
        smsStatus = json.optString("sms_status", "");
        canCard = json.optInt("can_card", 0);
        canSms = json.optInt("can_sms", 0);
        cardNumber = json.optString("card_number", "");
        // This and the five optional fields below read their key twice: a missing key or the text
        // "null" gives "", and any other text is kept as it is.
        receiptEmail = "null".equals(json.optString("receipt_email", "")) ? "" : json
                .optString("receipt_email", "");
        specialFeeCode = "null".equals(json.optString("special_fee_code", "")) ? "" : json
                .optString("special_fee_code", "");
        feeSpecialName = "null".equals(json.optString("fee_special_name", "")) ? "" : json
                .optString("fee_special_name", "");
        feeSpecialId = "null".equals(json.optString("fee_special_id", "")) ? "" : json
                .optString("fee_special_id", "");
        sasCard = "null".equals(json.optString("sas_card", "")) ? "" : json.optString(
                "sas_card", "");
        sasBonusSum = "null".equals(json.optString("sas_bonus_sum", "")) ? "" : json
                .optString("sas_bonus_sum", "");
    }

    /**
     * Adds to the given map, or to a new map when it is null, and returns that same instance, so
     * the caller's map is changed. Only non-empty values are put: a user with receiptEmail "" and
     * sasCard "X" adds only sas_card. An empty field leaves any key already in the map as it was,
     * and a non-empty one overwrites it.
     */
    public HashMap toRequestMap(final HashMap map) {
        HashMap requestMap = map;
        if (requestMap == null) {
            requestMap = new HashMap();
        }
        if (!StringUtils.isEmpty(receiptEmail)) {
            requestMap.put("receipt_email", receiptEmail);
        }

        if (!StringUtils.isEmpty(specialFeeCode)) {
            requestMap.put("special_fee_code", specialFeeCode);
        }

        if (!StringUtils.isEmpty(sasCard)) {
            requestMap.put("sas_card", sasCard);
        }

        if (!StringUtils.isEmpty(password)) {
            requestMap.put("password", password);
        }

        return requestMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(userId);
        out.writeString(phone);
        out.writeString(password);
        out.writeString(email);
        out.writeString(name);
        out.writeString(cardStatus);
        out.writeString(smsStatus);
        out.writeInt(canCard);
        out.writeInt(canSms);
        out.writeString(cardNumber);
        out.writeString(contactEmail);
        out.writeString(receiptEmail);
        out.writeString(specialFeeCode);
        out.writeString(feeSpecialId);
        out.writeString(feeSpecialName);
        out.writeString(sasCard);
        out.writeString(sasBonusSum);
        out.writeString(payment);
    }

    public static final Parcelable.Creator CREATOR = new UserCreator();

    /**
     * Folds the same 18 fields that equals compares, with 31 as the multiplier and null counted as
     * 0, so equal users give equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + canCard;
        result = prime * result + canSms;
        result = prime * result + ((cardNumber == null) ? 0 : cardNumber.hashCode());
        result = prime * result + ((cardStatus == null) ? 0 : cardStatus.hashCode());
        result = prime * result + ((specialFeeCode == null) ? 0 : specialFeeCode.hashCode());
        result = prime * result + ((feeSpecialId == null) ? 0 : feeSpecialId.hashCode());
        result = prime * result + ((feeSpecialName == null) ? 0 : feeSpecialName.hashCode());
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result + ((receiptEmail == null) ? 0 : receiptEmail.hashCode());
        result = prime * result + ((sasCard == null) ? 0 : sasCard.hashCode());
        result = prime * result + ((sasBonusSum == null) ? 0 : sasBonusSum.hashCode());
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((payment == null) ? 0 : payment.hashCode());
        result = prime * result + ((smsStatus == null) ? 0 : smsStatus.hashCode());
        result = prime * result + ((contactEmail == null) ? 0 : contactEmail.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        User other = (User)obj;
        if (canCard != other.canCard) {
            return false;
        }
        if (canSms != other.canSms) {
            return false;
        }
        if (cardNumber == null) {
            if (other.cardNumber != null) {
                return false;
            }
        } else if (!cardNumber.equals(other.cardNumber)) {
            return false;
        }
        if (cardStatus == null) {
            if (other.cardStatus != null) {
                return false;
            }
        } else if (!cardStatus.equals(other.cardStatus)) {
            return false;
        }
        if (specialFeeCode == null) {
            if (other.specialFeeCode != null) {
                return false;
            }
        } else if (!specialFeeCode.equals(other.specialFeeCode)) {
            return false;
        }
        if (feeSpecialId == null) {
            if (other.feeSpecialId != null) {
                return false;
            }
        } else if (!feeSpecialId.equals(other.feeSpecialId)) {
            return false;
        }
        if (feeSpecialName == null) {
            if (other.feeSpecialName != null) {
                return false;
            }
        } else if (!feeSpecialName.equals(other.feeSpecialName)) {
            return false;
        }
        if (email == null) {
            if (other.email != null) {
                return false;
            }
        } else if (!email.equals(other.email)) {
            return false;
        }
        if (receiptEmail == null) {
            if (other.receiptEmail != null) {
                return false;
            }
        } else if (!receiptEmail.equals(other.receiptEmail)) {
            return false;
        }
        if (sasCard == null) {
            if (other.sasCard != null) {
                return false;
            }
        } else if (!sasCard.equals(other.sasCard)) {
            return false;
        }
        if (sasBonusSum == null) {
            if (other.sasBonusSum != null) {
                return false;
            }
        } else if (!sasBonusSum.equals(other.sasBonusSum)) {
            return false;
        }
        if (phone == null) {
            if (other.phone != null) {
                return false;
            }
        } else if (!phone.equals(other.phone)) {
            return false;
        }
        if (password == null) {
            if (other.password != null) {
                return false;
            }
        } else if (!password.equals(other.password)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (payment == null) {
            if (other.payment != null) {
                return false;
            }
        } else if (!payment.equals(other.payment)) {
            return false;
        }
        if (smsStatus == null) {
            if (other.smsStatus != null) {
                return false;
            }
        } else if (!smsStatus.equals(other.smsStatus)) {
            return false;
        }
        if (contactEmail == null) {
            if (other.contactEmail != null) {
                return false;
            }
        } else if (!contactEmail.equals(other.contactEmail)) {
            return false;
        }
        if (userId == null) {
            if (other.userId != null) {
                return false;
            }
        } else if (!userId.equals(other.userId)) {
            return false;
        }
        return true;
    }

}
