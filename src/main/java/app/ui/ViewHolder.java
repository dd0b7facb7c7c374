/*
 * One class that carries several unrelated behaviours, chosen by the kind field and by which
 * constructor built it. All of them keep their data in two untyped slots, value and other. Each
 * method casts those slots to the types it expects, so it works only on an instance from the
 * matching constructor. For example, the ImageView constructor serves loadFromAttributes and
 * applyImageTint, the List constructor serves createTracks, the (Parser, Collection) constructor
 * serves parse, and the single-Object constructor serves add and toString. On a mismatched
 * instance the casts throw ClassCastException or NullPointerException.
 */
package app.ui;

import androidx.media3.exoplayer.offline.FilterableManifest;

import androidx.media3.extractor.TrackOutput;

import com.google.common.collect.ImmutableList;
import java.util.Collection;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

import androidx.appcompat.widget.DrawableUtils;

import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator;

import java.util.Objects;

import kotlin.jvm.functions.Function2;

import androidx.media3.exoplayer.upstream.ParsingLoadable.Parser;

import androidx.appcompat.widget.TintInfo;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.ExtractorOutput;

import com.calvomex.insights.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import coroutines.MappingCollector;

import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import java.io.InputStream;

import javax.inject.Provider;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ViewHolder implements OnCompleteListener, Flow, Factory, Parser {
   // Selects which of the merged behaviours this instance has.
   public final int kind;

   /**
    * Not final. The ImageView constructor leaves it null, and applyImageTint does nothing while it
    * stays null.
    */
   public Object value;

   /**
    * The object each kind works on, such as the ImageView, the format list, the wrapped Flow or
    * Parser, or the entry list.
    */
   public final Object other;

   public ViewHolder(Object value, int kind, Object other) {
      this.kind = kind;
      this.value = value;
      this.other = other;
   }

   /**
    * isModelExpanded is accepted but not stored. Note that the argument order differs from the
    * three-argument constructor.
    */
   public ViewHolder(Object other, Object value, int kind, boolean isModelExpanded) {
      this.kind = kind;
      this.other = other;
      this.value = value;
   }

   /**
    * Kind 11, used by parse(). ImmutableList.copyOf throws if elements contains a null.
    */
   public ViewHolder(Parser source, Collection elements) {
      this.kind = 11;
      this.other = source;
      this.value = ImmutableList.copyOf(elements);
   }

   /**
    * Kind 0. Calls on this synchronized map are serialized across threads, but iterating it still
    * needs an explicit lock on the map.
    */
   public ViewHolder(MapOwner owner) {
      this.kind = 0;
      this.value = Collections.synchronizedMap(new HashMap());
      this.other = owner;
   }

   /**
    * Kind 12. The callback wrapping this instance is registered before other is set, so if
    * register calls it at once, other is still null.
    */
   public ViewHolder(CallbackRegistry registry, RegistrationTarget target) {
      this.kind = 12;
      this.value = target;
      registry.register(new HolderCallback(this));
      this.other = new HashSet();
   }

   public ViewHolder(ImageView imageView) {
      this.kind = 1;
      this.other = imageView;
   }

   /**
    * Kind 4. value holds one TrackOutput slot per format, and createTracks fills them.
    */
   public ViewHolder(List list) {
      this.kind = 4;
      this.other = list;
      this.value = new TrackOutput[list.size()];
   }

   /**
    * Kind 13. The str argument is not kept.
    */
   public ViewHolder(Matcher matcher, String str) {
      this.kind = 13;
      this.other = matcher;
   }

   /**
    * Kind 5. The subject must not be null; add() and toString() build a description of it.
    */
   public ViewHolder(Object subject) {
      this.kind = 5;
      Objects.requireNonNull(subject);
      this.value = subject;
      this.other = new ArrayList();
   }

   /**
    * Entries keep the order they were added in. A null value is written as "null" by string
    * concatenation.
    */
   public final void add(Object value, String name) {
      ((ArrayList) this.other).add(name + "=" + value);
   }

   /**
    * Applies the stored tint again to the current drawable, using the view's present drawable
    * state. Nothing happens without a drawable or a tint.
    */
   public final void applyImageTint() {
      ImageView imageView = (ImageView) this.other;
      Drawable drawable = imageView.getDrawable();
      if (drawable != null) {
         TintInfo tint = (TintInfo) this.value;
         if (tint != null) {
            int[] drawableState = imageView.getDrawableState();
            DrawableTint.apply(drawable, tint, drawableState);
         }
      }
   }

   @Override
   public void onComplete(Task event) {
      ((PendingTasks) this.value).pending.remove(this.other);
   }

   /**
    * Creates one text track per format, in list order, and stores each output at the same index.
    * Example: a list of two CEA-608 formats gives two generateNewId() calls, two tracks, and fills
    * outputs[0] and outputs[1].
    */
   public void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
      int i = 0;

      while (true) {
         TrackOutput[] outputs = (TrackOutput[]) this.value;
         if (i >= outputs.length) {
            return;
         }

         idGenerator.generateNewId();
         TrackOutput output = extractorOutput.track(idGenerator.getTrackId(), C.TRACK_TYPE_TEXT);
         Format format = (Format) ((List) this.other).get(i);
         String mimeType = format.sampleMimeType;
         boolean isCaption = MimeTypes.APPLICATION_CEA608.equals(mimeType) || MimeTypes.APPLICATION_CEA708.equals(mimeType);

         // Any other MIME type throws IllegalArgumentException; earlier outputs stay set and later
         // slots stay null.
         Assertions.checkArgument(isCaption, "Invalid closed caption MIME type provided: " + mimeType);
         String id = format.id;
         // A format without its own id gets the format id that generateNewId() gave the
         // generator.
         if (id == null) {
            id = idGenerator.getFormatId();
         }

         // Only these fields are copied into the new format; every other field keeps the builder's
         // default.
         Format.Builder builder = new Format.Builder();
         builder.setId(id);
         builder.setSampleMimeType(mimeType);
         builder.setSelectionFlags(format.selectionFlags);
         builder.setLanguage(format.language);
         builder.setAccessibilityChannel(format.accessibilityChannel);
         builder.setInitializationData(format.initializationData);
         output.format(builder.build());
         outputs[i] = output;
         i++;
      }
   }

   /**
    * The source resource is read only when the view has no drawable yet. recycle() runs in finally even
    * when reading an attribute throws.
    */
   public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      ImageView imageView = (ImageView) this.other;
      TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(imageView.getContext(), attrs, R.styleable.AppCompatImageView, defStyleAttr, 0);
      try {
         Drawable drawable = imageView.getDrawable();
         TypedArray typedArray = attributes.getWrappedTypeArray();
         if (drawable == null) {
            int resourceId = typedArray.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1);
            if (resourceId != -1) {
               drawable = ContextCompat.getDrawable(imageView.getContext(), resourceId);
               if (drawable != null) {
                  imageView.setImageDrawable(drawable);
               }
            }
         }
         if (typedArray.hasValue(R.styleable.AppCompatImageView_tint)) {
            // Tint list and tint mode are set only when their attribute is present; otherwise the
            // view keeps its current values.
            imageView.setImageTintList(attributes.getColorStateList(R.styleable.AppCompatImageView_tint));
         }
         if (typedArray.hasValue(R.styleable.AppCompatImageView_tintMode)) {
            imageView.setImageTintMode(DrawableUtils.parseTintMode(typedArray.getInt(R.styleable.AppCompatImageView_tintMode, -1), null));
         }
      } finally {
         attributes.recycle();
      }
   }

   @Override
   public Object collect(FlowCollector collector, Continuation continuation) {
      // Collects the Flow in other into a MappingCollector built from the downstream collector and
      // the Function2 in value.
      MappingCollector mapped = new MappingCollector(collector, (Function2) this.value, 2);
      Object result = ((Flow) this.other).collect(mapped, continuation);
      // The suspended marker must be returned unchanged so the caller suspends; any other result
      // completes with Unit.INSTANCE.
      if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return result;
      }

      return Unit.INSTANCE;
   }

   @Override
   public Object get() {
      // Builds a new FactoryProduct on every get(), from the provider in other and the context in
      // the InstanceFactory in value; nothing is cached.
      FactoryDependency dependency = (FactoryDependency) ((Provider) this.other).get();
      CoroutineContext coroutineContext = (CoroutineContext) ((InstanceFactory) this.value).get();
      return new FactoryProduct(dependency, coroutineContext);
   }

   @Override
   public Object parse(Uri uri, InputStream input) throws IOException {
      FilterableManifest parsed = (FilterableManifest) ((Parser) this.other).parse(uri, input);
      List keys = (List) this.value;
      // Example: with keys [a, b] the parsed manifest is narrowed with copy(keys); a null or empty
      // list returns the full manifest.
      return keys != null && !keys.isEmpty() ? parsed.copy(keys) : parsed;
   }

   @Override
   public String toString() {
      switch(this.kind) {
         case 5:
            // Example: for a Point subject, add(1, "x") then add(2, "y") produce "Point{x=1,
            // y=2}".
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.value.getClass().getSimpleName());
            builder.append('{');
            ArrayList entries = (ArrayList)this.other;
            int size = entries.size();

            for(int i = 0; i < size; ++i) {
               builder.append((String)entries.get(i));
               if (i < size - 1) {
                  builder.append(", ");
               }
            }

            builder.append('}');
            return builder.toString();
         default:
            // Every kind other than 5 uses Object's default toString.
            return super.toString();
      }
   }
}
