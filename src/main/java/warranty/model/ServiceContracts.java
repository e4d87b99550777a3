package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "contracts" section of a warranty record: its service contracts under "items"; items is null
 * when the key is absent.
 */
public class ServiceContracts {

    @SerializedName("items")
    @Expose
    public List<ServiceContract> items;
}
