/*
 * Error handler whose handle method never returns normally. It throws whatever ErrorFactory.create
 * builds from the origin argument. The shared INSTANCE is created first, and the static block runs
 * after it during class initialization.
 */
package app.widget;

import errors.ErrorFactory;
import handlers.ErrorHandler;
import tags.TagChain;

public final class ThrowOnErrorChainHandler implements ErrorHandler {
    public static final ThrowOnErrorChainHandler INSTANCE = new ThrowOnErrorChainHandler();

    static {
        // Starts from TagSeed(1), advances it with each of 2 through 11, wraps every step with
        // TagKind and seals the result. This runs once, when the class is first initialized.
        TagChain.seal(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class, new TagSeed(1)),
                2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)));
    }

    @Override
    public final void handle(Object origin, Object error) {
        throw ErrorFactory.create(origin);
    }
}
