/*
 * Turns a raw IBinder into this callback interface. asInterface returns the same-process object
 * when one is registered under the descriptor. Otherwise it wraps the binder in a Proxy, whose
 * only member hands that binder back.
 */
package app.pelvovio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface PelvoVioActivityCallback extends IInterface
{
    public static abstract class Stub extends Binder implements PelvoVioActivityCallback
    {
        public static PelvoVioActivityCallback asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            // This lookup only finds an object that lives in the same process. A remote binder
            // yields null here and falls through to the Proxy.
            IInterface local = obj.queryLocalInterface(PelvoVioActivityCallback.descriptor);
            if (local != null && (local instanceof PelvoVioActivityCallback))
                return (PelvoVioActivityCallback) local;

            return new Proxy(obj);
        }

        private static class Proxy implements PelvoVioActivityCallback
        {
            private IBinder binder;

            Proxy(IBinder obj)
            {
                binder = obj;
            }

            @Override
            public IBinder asBinder()
            {
                return binder;
            }
        }
    }

    /**
     * Each '$' is replaced with '.', which turns the literal into a dotted interface name.
     */
    static final String descriptor = "android$support$customtabs$trusted$IPelvoVioActivityCallback".replace('$', '.');
}
