/*
 * A request's outcome: a success flag and the reply text, which may hold error text on failure.
 */
package yk.ykandroid.NetWork.base;

public interface Response {
    boolean isSuccessful();

    String getResponse();
}
