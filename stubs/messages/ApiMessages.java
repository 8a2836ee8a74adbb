// Stand-in for the Play services API options placeholder (Api.ApiOptions.NO_OPTIONS).
package messages;

public final class ApiMessages {
    public static final ApiMessages DEFAULT = new ApiMessages();

    private ApiMessages() {
    }
}
