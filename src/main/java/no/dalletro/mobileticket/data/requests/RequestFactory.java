/*
 * Builds datadroid Request objects, each identified by an integer request type. The simple new and
 * create methods ignore their requestId argument and return a fresh, empty request of a fixed
 * type; the create methods only delegate to the new ones. The get-or-create methods also store
 * their arguments and a random id as extras under fixed keys, and they search on those same keys.
 */
package no.dalletro.mobileticket.data.requests;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Random;

import no.dalletro.mobileticket.data.model.TicketDataContainer;

/**
 * Builds Request objects. The ticket activation and saga methods return a matching request already
 * in the given list instead of adding a duplicate.
 */
public class RequestFactory {
    /**
     * Shared by all callers. Ids fall between 0 and 999999 and are not checked for repeats.
     */
    private static Random random = new Random();

    public RequestFactory() {
        super();
    }

    public static Request newLoginRequest(int requestId) {
        return new Request(13);
    }

    public static Request newRegisterRequest(int requestId) {
        return new Request(14);
    }
    
    public static Request newProductListRequest(int requestId) {
        return new Request(15);
    }
    
    public static Request newLineListRequest(int requestId) {
        return new Request(16);
    }

    public static Request newFeeListRequest(int requestId) {
        return new Request(5);
    }

    public static Request newTicketListRequest(int requestId) {
        return new Request(6);
    }

    public static Request createLoginRequest(int requestId) {
        return newLoginRequest(requestId);
    }

    public static Request createRegisterRequest(int requestId) {
        return newRegisterRequest(requestId);
    }

    /**
     * Gives the same request type as newLineListRequest.
     */
    public static Request newBusStopsRequest(int requestId) {
        return newLineListRequest(requestId);
    }

    public static Request createFeeListRequest(int requestId) {
        return newFeeListRequest(requestId);
    }

    public static Request createGetTicketsRequest(int requestId) {
        return newTicketListRequest(requestId);
    }

    /**
     * Delegates unchanged, so it may also return an existing request rather than a new one.
     */
    public static Request createActivateTicketRequest(ArrayList<Request> currentRequests, String userName, String userPwd, TicketDataContainer ticket) {
        return getOrCreateActivateTicketRequest(currentRequests, userName, userPwd, ticket);
    }
	
    /**
     * Returns the first type-9 request in currentRequests that matches the given user name,
     * password and ticket data (the same container). Otherwise it builds a new request holding
     * those values and a random id.
     */
    public static Request getOrCreateActivateTicketRequest(ArrayList<Request> currentRequests, String userName, String userPwd, TicketDataContainer ticket) {
        // Drawn on every call, even when an existing request is returned.
        int requestId = random.nextInt(1000000);

        if(currentRequests.size() > 0) {
            for(int idx = 0; idx < currentRequests.size(); idx++) {
                Request r = currentRequests.get(idx);

                // Strings are compared with equals but the ticket container by reference, so an
                // equal but separate container yields a new request.
                if(r.getRequestType() == 9 && r.getString("no.dalletro.mobileticket.extras.userName").equals(userName)
                        && r.getString("no.dalletro.mobileticket.extras.userPwd").equals(userPwd)
                        && r.getParcelable("no.dalletro.mobileticket.extras.crudTicketAddTicketData") == ticket) {
                    return r;
                }
            }
        }

        // The new request is not added to currentRequests; a later call finds it only if the
        // caller adds it to the list.
        Request r = new Request(9);

        r.put("no.dalletro.mobileticket.service.extras.requestId", requestId);
        r.put("no.dalletro.mobileticket.extras.userName", userName);
        r.put("no.dalletro.mobileticket.extras.userPwd", userPwd);
        r.put("no.dalletro.mobileticket.extras.crudTicketAddTicketData", ticket);

        return r;
    }
    
    /**
     * Returns the first type-17 request with the same customer id, user name and password, all
     * compared with equals. Otherwise it returns a new request holding those values and a random
     * id.
     */
    public static Request getOrCreateSagaRequest(ArrayList<Request> currentRequests, String customerId, String username, String password) {
        int requestId = random.nextInt(1000000);

        if(currentRequests.size() > 0) {
            for(int idx = 0; idx < currentRequests.size(); idx++) {
                Request r = currentRequests.get(idx);

                if(r.getRequestType() == 17 && r.getString("no.dalletro.mobileticket.extras.saga_customer_id").equals(customerId)
                        && r.getString("no.dalletro.mobileticket.extras.saga_username").equals(username)
                        && r.getString("no.dalletro.mobileticket.extras.saga_password").equals(password)) {
                    return r;
                }
            }
        }

        Request r = new Request(17);

        r.put("no.dalletro.mobileticket.service.extras.requestId", requestId);
        r.put("no.dalletro.mobileticket.extras.saga_customer_id", customerId);
        r.put("no.dalletro.mobileticket.extras.saga_username", username);
        r.put("no.dalletro.mobileticket.extras.saga_password", password);

        return r;
    }
}
