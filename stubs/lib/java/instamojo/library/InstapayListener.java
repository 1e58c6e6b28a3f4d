package instamojo.library;

/**
 * Stand-in for the Instamojo payment SDK's result listener (instamojo.library): told whether an
 * order was paid.
 */
public interface InstapayListener {

    void onSuccess(String response);

    void onFailure(int code, String reason);
}
