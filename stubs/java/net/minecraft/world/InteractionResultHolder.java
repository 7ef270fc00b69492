// Stand-in for Minecraft's net.minecraft.world.InteractionResultHolder: an interaction result with the object (stack) that comes out of it.
package net.minecraft.world;

/**
 * Has no fail factory, which the game's class offers.
 */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return clientSide ? success(object) : consume(object);
    }

    public InteractionResult getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }
}
