/*
 * Coroutine body that empties the local event, event-property and attribute tables and then
 * restarts brand validation. It first reopens the database through the provider, using the shared
 * context singleton's context, and stores it on the manager's companion so the three deleteAll
 * calls act on that instance. The brand-validated flag is set to false before validateBrand() is
 * called, and the feature-called flag is cleared afterwards. An exception at any step skips the
 * steps after it, and the method still returns Unit.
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

public final class DatabaseResetCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final EventManager manager;

    /**
     * Arity 2 matches Function2's scope and continuation arguments.
     */
    public DatabaseResetCoroutine(EventManager eventManager, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new DatabaseResetCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // A fresh instance runs the body at once; its result is ignored and Unit is returned.
        DatabaseResetCoroutine databaseResetCoroutine = (DatabaseResetCoroutine) this.create((CoroutineScope) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        databaseResetCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        ResultKt.throwOnFailure(object);
        try {
            EventManager.Companion companion = EventManager.Companion;
            DatabaseProvider provider = AppDatabase.provider;
            CalvomexContext calvomexContext = CalvomexContext.INSTANCE;
            // Replaces the companion's database reference before any DAO is used, so the deletes
            // and later readers see this instance.
            companion.setDatabase(provider.getInstance(calvomexContext.getContext()));
            companion.getDatabase().getEventDao().deleteAll();
            companion.getDatabase().getEventPropertyDao().deleteAll();
            companion.getDatabase().getAttributeDao().deleteAll();
            // Stored before validateBrand() runs, so the flag reads as not validated while
            // validation is in progress.
            SharedPrefs.saveGenericBoolean("validate_brand_calvomex", false);
            this.manager.validateBrand();
            // Reached only if validateBrand() returned without throwing.
            SharedPrefs.saveGenericBoolean("feature_called_calvomex", false);
        } catch (Exception exception) {
        }
        return Unit.INSTANCE;
    }
}
