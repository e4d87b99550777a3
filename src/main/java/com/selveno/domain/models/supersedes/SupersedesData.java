package com.selveno.domain.models.supersedes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Supersession chain of a product: the products replacing it, the product itself and the products it replaced.
 */
public class SupersedesData {

    public SupersedesProduct product;

    @SerializedName("superseded_by")
    public List<SupersededBy> supersededBy = new ArrayList<>();

    @SerializedName("preceded_by")
    public List<PrecededBy> precededBy = new ArrayList<>();
}
