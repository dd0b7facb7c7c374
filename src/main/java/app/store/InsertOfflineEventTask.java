/*
 * Writes one EventJsonRecord through the record-event DAO of the database that EventManager holds,
 * as a two-argument coroutine body. invoke makes a fresh copy bound to the caller's continuation
 * and runs invokeSuspend, which does the insert in a single transaction without ever suspending.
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

import app.entities.EventJsonRecord;

// Inserts an event JSON record into the local database within a transaction.
public final class InsertOfflineEventTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final EventJsonRecord offlineEvent;

   public InsertOfflineEventTask(EventJsonRecord eventJsonRecord, Continuation continuation) {
      super(2, continuation);
      this.offlineEvent = eventJsonRecord;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new InsertOfflineEventTask(this.offlineEvent, continuation);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((InsertOfflineEventTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the value passed in is a failed Result; invoke always passes Unit, so this
      // does not throw on that path.
      ResultKt.throwOnFailure(result);
      RecordEventDao dao = EventManager.Companion.getDatabase().getRecordEventDao();
      EventJsonRecord record = this.offlineEvent;
      AppDatabase database = (AppDatabase_Impl)dao.__db;
      database.assertNotSuspendingTransaction();
      database.beginTransaction();

      try {
         ((RecordInsertionAdapter)dao.__insertionAdapterOfEventJsonRecord).insert(record);
         // Set only after insert returns; endTransaction below closes the transaction in every
         // case, and an insert exception propagates to the caller.
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }

      return Unit.INSTANCE;
   }
}
