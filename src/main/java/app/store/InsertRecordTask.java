/*
 * Writes one EventIdName through the event DAO of the database that EventManager holds, as a
 * two-argument coroutine body. invoke builds a fresh copy for the caller's continuation and runs
 * invokeSuspend, which inserts inside one transaction without suspending.
 */
package app.store;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import com.calvomex.insights.localrespository.AppDatabase_Impl;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.entities.EventIdName;

// Inserts an event id/name record into the local database within a transaction.
public final class InsertRecordTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final EventIdName eventIdName;

   public InsertRecordTask(EventIdName eventIdName, Continuation continuation) {
      // Arity 2 matches invoke, which takes the scope and the continuation.
      super(2, continuation);
      this.eventIdName = eventIdName;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new InsertRecordTask(this.eventIdName, continuation);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((InsertRecordTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      EventDao dao = EventManager.Companion.getDatabase().getEventDao();
      EventIdName record = this.eventIdName;
      AppDatabase database = (AppDatabase_Impl)dao.__db;
      database.assertNotSuspendingTransaction();
      database.beginTransaction();

      try {
         ((RecordInsertionAdapter)dao.__insertionAdapterOfEventIdName).insert(record);
         // Marked successful only once insert returns; the finally block ends the transaction even
         // if insert throws.
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }

      // Returns Unit as the coroutine's result; nothing is suspended, so no COROUTINE_SUSPENDED
      // marker is ever returned.
      return Unit.INSTANCE;
   }
}
