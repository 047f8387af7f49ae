/*
 * Copies one parcelable result from a finished request's extras into the AppSession singleton,
 * choosing the session field and Bundle key by request type. Each call overwrites that field's
 * previous value, and a missing key stores null.
 */
package no.dalletro.util;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import no.dalletro.application.AppSession;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.data.model.ZoneIdContainer;

/**
 * Only request types 0, 3 and 5 are copied into the shared session; any other value
 * leaves the session unchanged.
 */
public class RequestExtrasStore {
  public static void storeExtras(Request request, Bundle extras) {
    switch (request.getRequestType()) {
      case 0:
        // The cast happens here: a value of another type under this key throws ClassCastException.
        AppSession.getInstance().user = (User) extras.getParcelable("no.dalletro.mobileticket.extras.userAddEditData");
        break;
      case 3:
        AppSession.getInstance().zoneIdContainer = (ZoneIdContainer) extras.getParcelable("no.dalletro.mobileticket.extras.zoneIdToName");
        break;
      case 5:
        // Stored as a raw ArrayList, so callers cast its elements themselves.
        AppSession.getInstance().feeList = extras.getParcelableArrayList("no.dalletro.mobileticket.extras.feeList");
        break;
      default:
        break;
    }
  }
}
