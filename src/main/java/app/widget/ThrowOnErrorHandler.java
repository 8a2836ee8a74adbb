/*
 * Error handler that always throws the value ErrorFactory.create builds from origin. Its static
 * block chains TagSeed(1) through 2 and 3.
 */
package app.widget;

import errors.ErrorFactory;
import handlers.ErrorHandler;
import tags.TagChain;

public final class ThrowOnErrorHandler implements ErrorHandler {
    public static final ThrowOnErrorHandler INSTANCE = new ThrowOnErrorHandler();

    static {
        // Runs once at class initialization, after INSTANCE is assigned.
        TagChain.seal(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class, new TagSeed(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object origin, Object error) {
        throw ErrorFactory.create(origin);
    }
}
