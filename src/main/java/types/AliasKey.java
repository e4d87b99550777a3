package types;

/**
 * Key store aliases of the keys that encrypt stored secrets.
 */
public enum AliasKey {
    ALIAS_SERVICE_BENCH_PASSWORD,
    ALIAS_SERVICE_BENCH_TOKEN
}
