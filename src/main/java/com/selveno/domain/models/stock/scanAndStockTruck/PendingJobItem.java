package com.selveno.domain.models.stock.scanAndStockTruck;


/**
 * A pending job as listed for a stock list.
 */
public class PendingJobItem extends PendingJob {
}
