package app.ui;

import E0.s_2;

import I0.H_2;

import N3.O0_2;

import Z3.L_2;
import Z3.k0_2;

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
import java.util.Map;
import java.util.regex.Matcher;

import n.w_2;

import o1.E_2;

import o3.z;

import o5.I_2;

import w0.A_2;

/**
 * One class carrying several unrelated behaviours; what value and other hold depends on which
 * constructor built the instance, so every cast below assumes the matching constructor.
 */
public final class ViewHolder implements R3.c_2, E8.d_2, r5.b_2, s_2 {
   // Selects which of the merged behaviours this instance has.
   public final int kind;

   public Object value;

   public final Object other;

   /**
    * The first argument is stored in value and the last in other, the reverse of what the
    * parameter names suggest.
    */
   public ViewHolder(Object other, int kind, Object value) {
      this.kind = kind;
      this.value = other;
      this.other = value;
   }

   /**
    * The boolean only separates this overload from the three-argument one and is never stored;
    * other and value keep their own arguments.
    */
   public ViewHolder(Object other, Object value, int kind, boolean isModelExpanded) {
      this.kind = kind;
      this.other = other;
      this.value = value;
   }

   public ViewHolder(A_2 source, k0_2 elements) {
      this.kind = 11;
      this.other = source;
      this.value = L_2.u(elements);
   }

   /**
    * A synchronized map lets the entries in value be read and changed from more than one thread.
    */
   public ViewHolder(a5.b_2 owner) {
      this.kind = 0;
      this.value = Collections.synchronizedMap(new HashMap());
      this.other = owner;
   }

   public ViewHolder(A7.m_2 registry, O0_2 target) {
      this.kind = 12;
      this.value = target;
      registry.n(new y4.b_2(this));
      this.other = new HashSet();
   }

   public ViewHolder(ImageView imageView) {
      this.kind = 1;
      this.other = imageView;
   }

   /**
    * One output slot per list entry, in list order; createTracks fills every slot.
    */
   public ViewHolder(List list) {
      this.kind = 4;
      this.other = list;
      this.value = new H_2[list.size()];
   }

   /**
    * The string is not kept, so value stays null for this kind.
    */
   public ViewHolder(Matcher matcher, String str) {
      this.kind = 13;
      this.other = matcher;
   }

   /**
    * value is the object whose simple class name heads toString; other collects the name=value
    * entries.
    */
   public ViewHolder(Object obj) {
      this.kind = 5;
      z.h(obj);
      this.value = obj;
      this.other = new ArrayList();
   }

   /**
    * Only valid for instances from the single-object constructor, since other must be an
    * ArrayList. For example, add(3, "count") stores "count=3".
    */
   public final void add(Object obj, String str) {
      String str2 = str + "=" + obj;
      ((ArrayList) this.other).add(str2);
   }

   /**
    * The tint is applied only when both a drawable and a stored tint exist. It uses the view's
    * current drawable state so state-dependent colours match.
    */
   public final void applyImageTint() {
      ImageView imageView = (ImageView) this.other;
      Drawable drawable = imageView.getDrawable();
      if (drawable != null) {
         int i = w_2.a;
      }
      if (drawable != null) {
         L8.h_2 tint = (L8.h_2) this.value;
         if (tint != null) {
            int[] drawableState = imageView.getDrawableState();
            n.n_2.c(drawable, tint, drawableState);
         }
      }
   }

   /**
    * Drops the key held in other from the map reachable through value.
    */
   @Override
   public void d(R3.h_2 event) {
      ((Map) ((n3.l_2) this.value).c).remove((R3.i_2) this.other);
   }

   /**
    * Builds one output per format, in list order, and stores it in the slot with the same index.
    */
   public void createTracks(I0.q_2 extractorOutput, E_2 idGenerator) {
      int i = 0;

      while (true) {
         H_2[] outputs = (H_2[]) this.value;
         if (i >= outputs.length) {
            return;
         }

         idGenerator.a();
         idGenerator.b();
         H_2 output = extractorOutput.t(idGenerator.d, 3);
         d0.p_2 format = (d0.p_2) ((List) this.other).get(i);
         String mimeType = format.m;
         boolean isCaption = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);

         // The check receives the message naming the MIME type that is neither CEA-608 nor
         // CEA-708.
         g0.a_2.d("Invalid closed caption MIME type provided: " + mimeType, isCaption);
         String id = format.a;
         // A format without its own id gets the generated id taken after b() advances the
         // generator.
         if (id == null) {
            idGenerator.b();
            id = idGenerator.e;
         }

         d0.o_2 builder = new d0.o_2();
         builder.a = id;
         builder.l = d0.E_2.l(mimeType);
         builder.e = format.e;
         builder.d = format.d;
         builder.E = format.F;
         builder.o = format.p;
         l7.a_2.k(builder, output);
         outputs[i] = output;
         i++;
      }
   }

   /**
    * The source resource is read only when the view has no drawable yet. y() runs in finally even
    * when reading an attribute throws.
    */
   public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      ImageView imageView = (ImageView) this.other;
      m7.c_2 attributes = m7.c_2.w(imageView.getContext(), attrs, h.a_2.e, defStyleAttr);
      try {
         Drawable drawable = imageView.getDrawable();
         TypedArray typedArray = (TypedArray) attributes.b;
         if (drawable == null) {
            // -1 means the attribute is absent, and nothing is loaded then.
            int resourceId = typedArray.getResourceId(1, -1);
            if (resourceId != -1) {
               drawable = i.a_2.a(imageView.getContext(), resourceId);
               if (drawable != null) {
                  imageView.setImageDrawable(drawable);
               }
            }
         }
         if (drawable != null) {
            int i = w_2.a;
         }
         if (typedArray.hasValue(2)) {
            imageView.setImageTintList(attributes.p(2));
         }
         if (typedArray.hasValue(3)) {
            imageView.setImageTintMode(w_2.b(typedArray.getInt(3, -1), null));
         }
      } finally {
         attributes.y();
      }
   }

   @Override
   public Object g(E8.e collector, l8.c_2 continuation) {
      E8.n_2 mapped = new E8.n_2(collector, (I_2) this.value, 2);
      Object result = ((t7.a_2) this.other).g(mapped, continuation);
      // The suspended marker must be returned unchanged so the caller suspends; any other result
      // completes with h8.l_2.a.
      if (result == k8.a_2.COROUTINE_SUSPENDED) {
         return result;
      }

      return h8.l_2.a;
   }

   @Override
   public Object get() {
      o5.b_2 dependency = (o5.b_2) ((f8.a_2) this.other).get();
      j8.k_2 coroutineContext = (j8.k_2) ((r5.c_2) this.value).a;
      return new s5.g_2(dependency, coroutineContext);
   }

   /**
    * The parsed result is narrowed by the keys only when the list is non-null and non-empty;
    * otherwise it is returned as parsed.
    */
   @Override
   public Object m(Uri uri, i0.j_2 input) throws IOException {
      v0.a_2 parsed = (v0.a_2) ((s_2) this.other).m(uri, input);
      List keys = (List) this.value;
      return keys != null && !keys.isEmpty() ? (v0.a_2) parsed.a(keys) : parsed;
   }

   @Override
   public String toString() {
      // For kind 5 this gives e.g. "Foo{a=1, b=2}"; every other kind falls back to
      // Object.toString.
      switch(this.kind) {
         case 5:
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.value.getClass().getSimpleName());
            builder.append('{');
            ArrayList entries = (ArrayList)this.other;
            int size = entries.size();

            for(int i = 0; i < size; ++i) {
               builder.append((String)entries.get(i));
               // Separator only between entries, never after the last.
               if (i < size - 1) {
                  builder.append(", ");
               }
            }

            builder.append('}');
            return builder.toString();
         default:
            return super.toString();
      }
   }
}
