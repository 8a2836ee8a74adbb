/*
 * Error handler that always throws what ErrorFactory.create builds from origin. Its static block
 * starts from TagSeed(3) rather than 1.
 */
package app.widget;

import errors.ErrorFactory;
import handlers.ErrorHandler;
import tags.TagChain;

public final class ThrowOnErrorOffsetHandler implements ErrorHandler {
    public static final ThrowOnErrorOffsetHandler INSTANCE = new ThrowOnErrorOffsetHandler();

    static {
        // Seed 3 is advanced with 4 and 5, each step wrapped with TagKind, then sealed once at
        // class initialization.
        TagChain.seal(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class,
                TagChain.advance(TagChain.wrap(TagKind.class, new TagSeed(3)), 4)), 5)));
    }

    @Override
    public final void handle(Object origin, Object error) {
        throw ErrorFactory.create(origin);
    }
}
