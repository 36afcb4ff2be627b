// Stand-in for google-api-java-client's JsonFactory (JSON reading and writing of @Key classes).
package com.google.api.client.json;

import com.google.api.client.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the {@link Key} fields of plain classes to and from JSON. A subclass does the JSON text
 * work on a tree of LinkedHashMap, ArrayList, String, Number, Boolean and null.
 */
public abstract class JsonFactory {

  public abstract JsonParser createJsonParser(InputStream in) throws IOException;

  /** Writes a tree such as {@link JsonParser#readTree} builds as JSON text. */
  protected abstract void writeTree(Object tree, OutputStream out) throws IOException;

  /** Writes data as JSON: the keyed fields of an object, arrays as arrays; nulls are left out. */
  public final void serialize(Object data, OutputStream out) throws IOException {
    writeTree(toTree(data), out);
  }

  static Object toTree(Object value) throws IOException {
    if (value instanceof Collection) {
      value = ((Collection<?>) value).toArray();
    }
    if (value == null || value instanceof String || value instanceof Number
        || value instanceof Boolean) {
      return value;
    }
    if (value.getClass().isArray()) {
      List<Object> list = new ArrayList<Object>();
      for (int i = 0; i < Array.getLength(value); i++) {
        list.add(toTree(Array.get(value, i)));
      }
      return list;
    }
    // A Map is written by its keyed fields, so it comes out as an empty object; the library writes
    // its entries.
    Map<String, Object> object = new LinkedHashMap<String, Object>();
    try {
      for (Field field : keyedFields(value.getClass())) {
        Object member = field.get(value);
        if (member != null) {
          object.put(jsonName(field), toTree(member));
        }
      }
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    }
    return object;
  }

  /** Builds a value of the given type from a tree; members without a keyed field are skipped. */
  static Object fromTree(Object tree, Class<?> type) throws IOException {
    if (tree == null || type == Object.class) {
      return tree;
    }
    if (type.isArray()) {
      if (!(tree instanceof List)) {
        throw new IOException("Expected a JSON array for " + type.getSimpleName());
      }
      List<?> list = (List<?>) tree;
      Object array = Array.newInstance(type.getComponentType(), list.size());
      for (int i = 0; i < list.size(); i++) {
        Array.set(array, i, fromTree(list.get(i), type.getComponentType()));
      }
      return array;
    }
    if (type == String.class) {
      return tree.toString();
    }
    if (type == Boolean.class) {
      return tree instanceof Boolean ? tree : Boolean.valueOf(tree.toString());
    }
    if (tree instanceof Number) {
      Number number = (Number) tree;
      // Numbers are read only into Integer, int and Double here; the library also reads long,
      // float and other numeric types.
      if (type == Integer.class || type == int.class) {
        return number.intValue();
      } else if (type == Double.class) {
        return number.doubleValue();
      }
    }
    if (!(tree instanceof Map)) {
      throw new IOException("Cannot read " + tree + " as " + type.getName());
    }
    Map<?, ?> map = (Map<?, ?>) tree;
    Object object = newInstance(type);
    try {
      for (Field field : keyedFields(type)) {
        String name = jsonName(field);
        if (map.containsKey(name)) {
          Object value = fromTree(map.get(name), field.getType());
          if (value != null || !field.getType().isPrimitive()) {
            field.set(object, value);
          }
        }
      }
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    }
    return object;
  }

  static Object newInstance(Class<?> type) throws IOException {
    try {
      Constructor<?> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IOException("Cannot create " + type.getName(), e);
    }
  }

  /** The keyed instance fields of a class, those of its superclasses first. */
  private static List<Field> keyedFields(Class<?> type) {
    List<Field> fields = new ArrayList<Field>();
    if (type.getSuperclass() != null) {
      fields.addAll(keyedFields(type.getSuperclass()));
    }
    for (Field field : type.getDeclaredFields()) {
      if (field.isAnnotationPresent(Key.class) && !Modifier.isStatic(field.getModifiers())) {
        field.setAccessible(true);
        fields.add(field);
      }
    }
    return fields;
  }

  private static String jsonName(Field field) {
    String name = field.getAnnotation(Key.class).value();
    return name.isEmpty() ? field.getName() : name;
  }
}
