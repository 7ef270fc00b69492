// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: dispatches events to @SubscribeEvent methods by parameter type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericArg, Object target, Method method) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) {
                continue;
            }
            Type param = m.getGenericParameterTypes()[0];
            Type arg = param instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : null;
            if (arg instanceof ParameterizedType p) {
                arg = p.getRawType();
            }
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], arg, statics ? null : target, m));
        }
    }

    @Override
    public boolean post(Event event) {
        // Runs listeners in registration order, while Forge sorts them by EventPriority first.
        for (Listener l : List.copyOf(listeners)) {
            if (!l.eventType.isInstance(event)) {
                continue;
            }
            if (l.genericArg != null && event instanceof GenericEvent<?> g && !(l.genericArg instanceof java.lang.reflect.WildcardType)
                    && !l.genericArg.equals(g.getGenericType())) {
                continue;
            }
            // Stops at the first cancel, whereas Forge still calls the listeners marked
            // receiveCanceled.
            if (event.isCanceled()) {
                break;
            }
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
