package brand

/**
 * A warranty manufacturer (brand) whose entitlements can be searched.
 */
class Manufacturer
