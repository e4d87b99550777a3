/*
 * Plain lookup, not a Retrofit call: returns module data directly for an id.
 */
package api;

import com.selveno.domain.models.genericLayout.GenericModuleData;

public interface GenericModuleApi {
    GenericModuleData getModule(int id);
}
