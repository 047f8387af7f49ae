/*
 * Holds projections and one selection for querying product rows and their topology fields, with no
 * behaviour of its own.
 */
package no.dalletro.util;

import no.dalletro.mobileticket.data.provider.ProductColumn;

public class TopologyMapper {

		public static final String[] topologyColumns = { ProductColumn._ID.getName(), ProductColumn.MODIFIED.getName(), ProductColumn.WS_ID.getName(),
		ProductColumn.WS_PRODUCT_TYPE_ID.getName(), ProductColumn.TYPE_CODE.getName(), ProductColumn.WS_TOPOLOGY_ID.getName(), ProductColumn.TOPOLOGY_NAME.getName(),
		ProductColumn.TOPOLOGY_TYPE.getName(), ProductColumn.IMAGE_URL.getName(), ProductColumn.RETURN_TICKET.getName() };

		public static final String[] wsIdColumns = { ProductColumn.WS_ID.getName() };
		
		public static final String[] topologyTypeColumns = { ProductColumn.WS_ID.getName(), ProductColumn.TOPOLOGY_TYPE.getName() };
		
		/**
		 * Contains no placeholder, so it needs no selection arguments and matches rows whose
		 * RETURN_TICKET is 0.
		 */
		public static final String returnTicketSelection = ProductColumn.RETURN_TICKET.getName() + " = 0 ";
}
