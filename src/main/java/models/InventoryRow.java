package models;

import reactive.StateSubject;

/**
 * One row of the branch availability list: either a section header (title, inventory summary,
 * whether more is required and whether details are shown) or a branch with its address and
 * availability. Rows of one group share one state subject.
 */
public class InventoryRow {

    public String title;

    public boolean isHeader;

    public boolean isAlias;

    public boolean moreRequired;

    public boolean showDetails;

    public String summary;

    public String availability;

    public String branchName;

    public String branchAddress;

    /** Rows with the same key are listed together and share one state subject. */
    public String groupKey;

    /** Current state of the row, pushed into the state subject when rows are grouped. */
    public Object state;

    private StateSubject<Object> stateSubject = StateSubject.create();

    public StateSubject<Object> getStateSubject() {
        return stateSubject;
    }

    public void setStateSubject(StateSubject<Object> stateSubject) {
        this.stateSubject = stateSubject;
    }

    /**
     * Headers are equal when their titles are; branch rows are equal when they name the same
     * branch at the same address, so a branch listed in two sections appears once.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InventoryRow)) {
            return false;
        }
        InventoryRow row = (InventoryRow) other;
        if (isHeader != row.isHeader) {
            return false;
        }
        if (isHeader) {
            return same(title, row.title);
        }
        return same(branchName, row.branchName) && same(branchAddress, row.branchAddress);
    }

    @Override
    public int hashCode() {
        if (isHeader) {
            return 31 + (title == null ? 0 : title.hashCode());
        }
        int result = branchName == null ? 0 : branchName.hashCode();
        return 31 * result + (branchAddress == null ? 0 : branchAddress.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
