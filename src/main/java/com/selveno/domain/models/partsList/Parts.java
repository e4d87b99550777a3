package com.selveno.domain.models.partsList;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the parts list request for a model: the parts found.
 */
public class Parts {

    public List<PartsData> parts = new ArrayList<>();
}
