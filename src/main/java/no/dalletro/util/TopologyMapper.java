package no.dalletro.util;

import no.dalletro.mobileticket.data.provider.TopologyColumns;

/**
 * Holds projections and a selection for topology queries.
 */
public class TopologyMapper {

		public static final String[] topologyColumns = { TopologyColumns._ID.getName(), TopologyColumns.MODIFIED.getName(), TopologyColumns.WS_ID.getName(),
		TopologyColumns.WS_PRODUCT_TYPE_ID.getName(), TopologyColumns.TYPE_CODE.getName(), TopologyColumns.WS_TOPOLOGY_ID.getName(), TopologyColumns.TOPOLOGY_NAME.getName(),
		TopologyColumns.TOPOLOGY_TYPE.getName(), TopologyColumns.IMAGE_URL.getName(), TopologyColumns.RETURN_TICKET.getName() };

		public static final String[] wsIdColumns = { TopologyColumns.WS_ID.getName() };
		
		public static final String[] topologyTypeColumns = { TopologyColumns.WS_ID.getName(), TopologyColumns.TOPOLOGY_TYPE.getName() };
		
		/**
		 * It has no placeholder, so it takes no selection arguments. It matches rows with
		 * RETURN_TICKET 0.
		 */
		public static final String returnTicketSelection = TopologyColumns.RETURN_TICKET.getName() + " = 0 ";
}
