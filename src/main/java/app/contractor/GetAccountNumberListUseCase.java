package app.contractor;

import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import java.util.ArrayList;
import java.util.List;

import app.repository.RelayState;
import app.usecase.AccountNumberListUseCase;

/**
 * The signed-in customer's account numbers, the number of the account in use and the preferred
 * branch, as the analytics and push-tag code reads them.
 */
public class GetAccountNumberListUseCase {

    private final AccountNumberListUseCase accountNumberList;
    private final RelayState session;
    private final BranchRepository branches;

    public GetAccountNumberListUseCase(AccountNumberListUseCase accountNumberList, RelayState session,
                                       BranchRepository branches) {
        this.accountNumberList = accountNumberList;
        this.session = session;
        this.branches = branches;
    }

    /**
     * The ids of the customer's accounts; empty when there are none or no customer is signed in.
     */
    public List<Integer> execute() {
        List<Integer> ids = accountNumberList.invoke();
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    /**
     * The number of the account in use (the selected one, else the primary one), "" when there is
     * none.
     */
    public String getAccountNumber() {
        CustomerInfoData info = session.getCustomerInfo();
        if (info == null) {
            return "";
        }
        Account account = info.account != null ? info.account : info.primaryAccount;
        if (account == null) {
            return "";
        }
        if (account.number != null && !account.number.isEmpty()) {
            return account.number;
        }
        return account.accountNumber == null ? "" : account.accountNumber;
    }

    /**
     * The id of the user's preferred branch, "" when none is set.
     */
    public String getPreferredBranch() {
        String id = branches.getPreferredBranchId();
        return id == null ? "" : id;
    }
}
