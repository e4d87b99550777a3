package models;

/**
 * Body of a stock report request; its fields are RorExportRequest's, the type the API serialises.
 */
public class ReportRequest extends inventory.RorExportRequest {
}
