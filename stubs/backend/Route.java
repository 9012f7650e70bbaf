// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

/** Answers one request; the result is written as JSON with Gson (a String is written as is). */
public interface Route {
    Object handle(Request request) throws Exception;
}
