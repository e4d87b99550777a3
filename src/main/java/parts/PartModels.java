package parts;

/**
 * Equipment models a part is used in.
 */
public class PartModels extends whereused.WhereUsedPartsModelsResponse {

}
