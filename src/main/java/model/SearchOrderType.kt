package model

/**
 * Field an order search looks in; [type] is the value sent as the search type.
 */
enum class SearchOrderType(val type: String) {
    SALES_ORDER("sales_order"),
    MINCRON_ITEM_NUMBER("mincron_item_number"),
    PO_NUMBER("po_number"),
    JOB_NAME("job_name"),
    SERIAL_NUMBER("serial_number"),
}
