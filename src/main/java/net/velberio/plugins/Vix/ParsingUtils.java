package net.velberio.plugins.Vix;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

/**
 * Utility class to parse Vix models and filter tickets
 *
 */

class ParsingUtils {

    /**
     * Method responsible of the parsing
     *
     * @param purchasedTickets Tickets from Vix API
     * @return List of parsed tickets
     */
    static List<PlusTicket> parseTickets(List<PurchasedTicket> purchasedTickets) {
        // One PlusTicket per entry, in input order; an empty list gives an empty list, a null list
        // throws NullPointerException.
        List<PlusTicket> output = new ArrayList<>();

        for (PurchasedTicket ticket : purchasedTickets) {
            PlusTicket plusTicket = new PlusTicket(ticket);
            output.add(plusTicket);
        }

        return output;
    }

    /**
     * Method that keeps, for each sale id, only the ticket with the highest ticket id
     *
     * @return List of filtered tickets
     */
    static List<PurchasedTicket> getFilteredPurchasedTicketsBySaleId(List<PurchasedTicket> ticketList) {

        List<PurchasedTicket> filteredList = new ArrayList<PurchasedTicket>();

        LongSparseArray<PurchasedTicket> doubles = new LongSparseArray<PurchasedTicket>();

        // Null entries are dropped. Tickets with a sale id of zero or below are all kept, and they
        // come before the grouped ones. Example: (sale 5, ticket 1), (sale 0, ticket 7), (sale 5,
        // ticket 3) gives [ticket 7, ticket 3].
        for (PurchasedTicket purchasedTicket : ticketList) {
            if (purchasedTicket != null) {

                long saleId = purchasedTicket.getSaleId();

                if (saleId > 0) {

                    PurchasedTicket tempPurchasedTicket = doubles.get(saleId);

                    if (tempPurchasedTicket == null) {
                        doubles.put(saleId, purchasedTicket);
                    } else {

                        long ticketId1 = tempPurchasedTicket.getTicketId();
                        long ticketId2 = purchasedTicket.getTicketId();

                        // On equal ticket ids the ticket seen first is kept.
                        if (ticketId2 > ticketId1) {
                            doubles.delete(saleId);
                            doubles.put(saleId, purchasedTicket);
                        }
                    }

                } else {
                    filteredList.add(purchasedTicket);
                }
            }
        }

        // LongSparseArray iterates in ascending key order, so grouped tickets come out sorted by
        // sale id, not in input order.
        for (int i = 0; i < doubles.size(); i++) {
            PurchasedTicket t = doubles.valueAt(i);
            filteredList.add(t);
        }

        return filteredList;
    }
}
