package giveaway;

/**
 * Contractor Assist user information of one user.
 */
public class ContractorUserInfo {

}
