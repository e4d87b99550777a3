package app.contractor;

/**
 * The sign-in navigation service InventoryStockRepository resolves from the service locator when
 * it is created (it calls nothing on it; the commerce sign-in page itself is opened by
 * app.contractor.web.AccountLoginNavigator).
 */
public class LoginNavigator {
}
