// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

/** Routes of this module (filled in by the module's writer). */
final class MerchantApi {
    private MerchantApi() {
    }

    static void register(Backend b) {
    }
}
