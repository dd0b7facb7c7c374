/*
 * Coroutine body with the same steps as DatabaseResetCoroutine: it reopens the database from the
 * shared context singleton's context, stores it on the manager's companion, and deletes every row
 * from the event, event-property and attribute tables. It then marks the brand as not validated,
 * calls validateBrand(), and clears the feature-called flag. If any step throws, the steps after
 * it are skipped and Unit is still returned.
 */
package app.events;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.database.DatabaseProvider;
import app.store.SharedPrefs;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.localrespository.AppDatabase;
import kotlin.ResultKt;

public final class DatabaseResetRetryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final EventManager manager;

    /**
     * Arity 2 matches Function2, called with a scope and a continuation.
     */
    public DatabaseResetRetryCoroutine(EventManager eventManager, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new DatabaseResetRetryCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Runs the body synchronously on a new instance and returns Unit whatever invokeSuspend
        // yields.
        DatabaseResetRetryCoroutine databaseResetRetryCoroutine = (DatabaseResetRetryCoroutine) this.create((CoroutineScope) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        databaseResetRetryCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        ResultKt.throwOnFailure(object);
        try {
            EventManager.Companion companion = EventManager.Companion;
            DatabaseProvider provider = AppDatabase.provider;
            CalvomexContext calvomexContext = CalvomexContext.INSTANCE;
            // The database must be set on the companion before the DAOs are fetched, because each
            // getDatabase() call below reads that reference.
            companion.setDatabase(provider.getInstance(calvomexContext.getContext()));
            companion.getDatabase().getEventDao().deleteAll();
            companion.getDatabase().getEventPropertyDao().deleteAll();
            companion.getDatabase().getAttributeDao().deleteAll();
            // Cleared first so that the brand counts as not validated while validateBrand() runs.
            SharedPrefs.saveGenericBoolean("validate_brand_calvomex", false);
            this.manager.validateBrand();
            // Skipped if validateBrand() throws, leaving the feature-called flag unchanged.
            SharedPrefs.saveGenericBoolean("feature_called_calvomex", false);
        } catch (Exception exception) {
        }
        return Unit.INSTANCE;
    }
}
