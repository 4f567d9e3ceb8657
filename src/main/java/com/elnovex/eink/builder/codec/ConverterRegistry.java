/*
 * Holds the converters used to read and write documents, indexed two ways: by numeric tag for
 * loading and by the runtime class of a model object for saving. The constructor registers each
 * converter against one class, and register puts it into both maps at once. Several registrations
 * use the converter's own class as the key (CharListConverter, ParagraphBuilder, TextRunBuilder,
 * ElementRefConverter), so getByObject returns them only when given an instance of that converter
 * class, while getById finds them by tag as usual.
 */
package com.elnovex.eink.builder.codec;

import android.util.SparseArray;

import com.elnovex.eink.data.impl.BitmapElement;
import com.elnovex.eink.data.impl.ContentGroup;
import com.elnovex.eink.data.impl.InkStroke;
import com.elnovex.eink.data.impl.Layer;
import com.elnovex.eink.data.impl.Marker;
import com.elnovex.eink.data.impl.Placeholder;
import com.elnovex.eink.data.impl.PointElement;
import com.elnovex.eink.data.impl.ShapeGroup;
import com.elnovex.eink.data.impl.StrokeElement;
import com.elnovex.eink.data.impl.TextElement;
import com.elnovex.eink.data.impl.TextLabel;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.eink.style.FloatAttribute;
import com.elnovex.eink.style.FloatSpacing;
import com.elnovex.eink.style.FloatValue2;
import com.elnovex.eink.style.FontFamilyStyle;
import com.elnovex.eink.style.IntMarker;
import com.elnovex.eink.style.IntegerAttribute;
import com.elnovex.eink.style.IntegerHolder;
import com.elnovex.eink.style.IntegerPairAttribute;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.eink.style.NullableIntAttribute;
import com.elnovex.eink.style.RectFAttribute;
import com.elnovex.eink.style.RectFEffect;
import com.elnovex.eink.style.TextSizeStyle;
import com.elnovex.eink.style.UnsetIntegerAttribute;

import java.util.HashMap;

public class ConverterRegistry {
	// <tag, converter>
	protected SparseArray<Converter> byId;

	// <class, converter>
	protected HashMap<Class<?>, Converter> byClass;

	/**
	 * Order matters only on clashes. A later registration with the same tag or the same class
	 * replaces the earlier entry in that map, and the other map keeps whatever it had.
	 */
	public ConverterRegistry() {
		byId = new SparseArray<Converter>();
		byClass = new HashMap<Class<?>, Converter>();

		this.register(IntMarker.class, new IntConverter());

		this.register(PointElement.class, new RectConverter());

		this.register(TextLabel.class, new TextBuilder());
		this.register(FloatAttribute.class, new FloatBuilder());

		this.register(ColorEffect.class, new IntBuilder());

		this.register(BitmapElement.class, new ImageBuilder());

		this.register(RectFAttribute.class, new RectFBuilder());

		this.register(ShapeGroup.class, new FrameBuilder());

		this.register(InkStroke.class, new StrokesBuilder());

		this.register(FloatSpacing.class, new ScaleBuilder());

		this.register(NullableIntAttribute.class, new OrderBuilder());

		this.register(Placeholder.class, new GroupBuilder());

		this.register(IntegerHolder.class, new IntValueConverter());

		this.register(FontFamilyStyle.class, new FontNameConverter());

		this.register(FloatValue2.class, new FloatConverter());

		this.register(TextSizeStyle.class, new FloatValueConverter());

		this.register(MatrixStyle.class, new MatrixConverter());

		this.register(ContentGroup.class, new ContainerBuilder());

		this.register(Layer.class, new LayerBuilder());

		this.register(Marker.class, new PageBuilder());

		this.register(CharListConverter.class, new CharListConverter());

		this.register(StrokeElement.class, new PathBuilder());

		this.register(ParagraphBuilder.class, new ParagraphBuilder());
		this.register(TextRunBuilder.class, new TextRunBuilder());

		this.register(RectFEffect.class, new RectBuilder());

		this.register(TextElement.class, new StringConverter());
		this.register(UnsetIntegerAttribute.class, new ModeConverter());

		this.register(IntegerAttribute.class, new CountConverter());

		this.register(IntegerPairAttribute.class, new FlagConverter());

		this.register(ElementRefConverter.class, new ElementRefConverter());
	}

	/**
	 * Returns null when no converter has that tag, which is SparseArray's default for a missing
	 * key.
	 */
	public Converter getById(int id) {
		return byId.get(id);
	}

	/**
	 * Matches the exact runtime class only: a subclass of a registered class is not found. Null
	 * input yields null.
	 */
	public Converter getByObject(Object o) {
		return o == null ? null : byClass.get(o.getClass());
	}

	/**
	 * The tag is read from the converter at registration time, so getTag must return the same
	 * value on each call for getById to find it later. Duplicate keys overwrite silently.
	 */
	public <T> void register(Class<T> clazz, Converter converter) {
		byId.put(converter.getTag(), converter);
		byClass.put(clazz, converter);
	}
}
