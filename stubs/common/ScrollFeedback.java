// Stand-in for androidx core's ScrollFeedbackProviderCompat impl interface under a made-up name; joined to app.insets.NestedScrollInsetsImpl. Members only.
package common;

public interface ScrollFeedback extends app.insets.NestedScrollInsetsImpl {
}
