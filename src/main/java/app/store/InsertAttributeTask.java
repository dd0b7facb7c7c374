/*
 * Writes one AttributeRecord through the attribute DAO of the database that EventManager holds, as
 * a two-argument coroutine body. invoke makes a fresh copy bound to the caller's continuation and
 * runs its invokeSuspend, which does the whole write in one transaction without suspending.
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

import app.entities.AttributeRecord;

// Inserts an attribute record into the local database within a transaction.
public final class InsertAttributeTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AttributeRecord attribute;

   public InsertAttributeTask(AttributeRecord attributeRecord, Continuation continuation) {
      super(2, continuation);
      this.attribute = attributeRecord;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The scope argument is ignored; only the record carries over to the copy.
      return new InsertAttributeTask(this.attribute, continuation);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((InsertAttributeTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      AttributeDao dao = EventManager.Companion.getDatabase().getAttributeDao();
      AttributeRecord record = this.attribute;
      AppDatabase database = (AppDatabase_Impl)dao.__db;
      database.assertNotSuspendingTransaction();
      database.beginTransaction();

      try {
         ((RecordInsertionAdapter)dao.__insertionAdapterOfAttributeRecord).insert(record);
         // Reached only if insert returns, so a throwing insert leaves the transaction unmarked.
         database.setTransactionSuccessful();
      } finally {
         // Runs in finally so the transaction is closed even when insert throws; the exception
         // then propagates.
         database.endTransaction();
      }

      return Unit.INSTANCE;
   }
}
