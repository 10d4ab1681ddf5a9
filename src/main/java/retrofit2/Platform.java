/*
 * Chooses, once per class load, which runtime is in use: the Android subclass when java.vm.name is
 * Dalvik, otherwise a plain Platform that supports default methods. The supportsDefaultMethods
 * flag controls which call adapter and converter factories are listed, how many there are, and
 * whether interface default methods are reported and invoked through method handles. Android adds
 * a main-thread callback executor; the base class returns null.
 */
package retrofit2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

class Platform {
  private static final Platform PLATFORM = findPlatform();
  private final boolean supportsDefaultMethods;
  private final Constructor<Lookup> lookupConstructor;

  Platform(boolean supportsDefaultMethods) {
    this.supportsDefaultMethods = supportsDefaultMethods;
    Constructor<Lookup> lookupConstructor = null;
    if (supportsDefaultMethods) {
      try {
        // This uses Lookup's private (Class, int) constructor. If it is absent, the field stays
        // null and invokeDefaultMethod falls back to MethodHandles.lookup().
        lookupConstructor = Lookup.class.getDeclaredConstructor(Class.class, int.class);
        lookupConstructor.setAccessible(true);
      } catch (NoClassDefFoundError | NoSuchMethodException ignored) {
        // Ignored
      }
    }
    this.lookupConstructor = lookupConstructor;
  }

  private static Platform findPlatform() {
    if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
      return new Android();
    }
    
    return new Platform(true);
  }

  static Platform get() {
    return PLATFORM;
  }

  /**
   * With default methods, h_2.a comes before the executor factory; otherwise only the executor
   * factory is returned. The list size must equal defaultCallAdapterCount.
   */
  List<? extends c_2.a_2> defaultCallAdapterFactories(Executor callbackExecutor) {
    j_2 executorFactory = new j_2(callbackExecutor);

    return this.supportsDefaultMethods 
    ? Arrays.asList(h_2.a, executorFactory) 
    : Collections.<c_2.a_2>singletonList(executorFactory);
  }

  /**
   * Null means no callback executor; this value reaches j_2 through defaultCallAdapterFactories.
   */
  Executor defaultCallbackExecutor() {
    return null;
  }

  Object invokeDefaultMethod(
      Method method, Class<?> declaringClass, Object object, Object... args)
      throws Throwable {
    // A lookup created with all access modes ignores the visibility of the declaringClass.
    final Lookup lookup =
        lookupConstructor != null
            ? lookupConstructor.newInstance(declaringClass, -1)
            : MethodHandles.lookup();
    // unreflectSpecial calls the interface's own default body rather than dispatching through the
    // object's override, and bindTo fixes object as the receiver.
    return lookup.unreflectSpecial(method, declaringClass).bindTo(object).invokeWithArguments(args);
  }

  boolean isDefaultMethod(Method method) {
    return supportsDefaultMethods && method.isDefault();
  }

  List<? extends i_2.a_2> defaultConverterFactories() {
    return this.supportsDefaultMethods 
    ? Collections.<i_2.a_2>singletonList(p_2.a) 
    : Collections.<i_2.a_2>emptyList();
  }

  /**
   * This returns 2 or 1 to match the list sizes built in defaultCallAdapterFactories.
   */
  int defaultCallAdapterCount() {
    return this.supportsDefaultMethods ? 2 : 1;
  }

  static final class Android extends Platform {
    Android() {
      // API 24 (N) and later report default method support.
      super(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    @Override 
    public Executor defaultCallbackExecutor() {
      return new MainThreadExecutor();
    }

    @Override 
    Object invokeDefaultMethod(
        Method method, Class<?> declaringClass, Object object, Object... args)
        throws Throwable {
      // API 24 and 25 pass the flag check in isDefaultMethod but still refuse to invoke the method
      // here.
      if (Build.VERSION.SDK_INT < 26) {
        throw new UnsupportedOperationException(
            "Calling default methods on API 24 and 25 is not supported");
      }
      return super.invokeDefaultMethod(method, declaringClass, object, args);
    }

    static final class MainThreadExecutor implements Executor {
      private final Handler handler = new Handler(Looper.getMainLooper());

      @Override 
      public void execute(Runnable r) {
        // Posting queues the runnable on the main looper, so it runs later even when execute is
        // called from the main thread.
        handler.post(r);
      }
    }
  }
}
