package com.selveno.domain.models.brands;

/**
 * Response of the contractor profile (brands) request; callers only use it as the response type.
 */
public class BrandsResult {
}
