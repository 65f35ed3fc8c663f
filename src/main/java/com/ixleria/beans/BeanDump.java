/*
 * Prints a class's JavaBeans properties, as the Introspector finds them, to standard output, and
 * reads one property value by name. dump introspects the class and routes each descriptor to
 * dumpIndexedProperty or dumpProperty, which print its name, type and accessors. getProperty finds
 * the named property's read method and invokes it, reporting problems on standard error and
 * returning null. main dumps the class named in its first argument.
 */
package com.ixleria.beans;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class BeanDump
{
  public static void dump(Class clz)
  {
    System.out.println("-------------------------------------------------");
    System.out.println("| Bean Properties\r\n");
    System.out.println("| Bean:" + clz.getName());

    BeanInfo info = null;

    try
    {
      // Passing Object as the stop class leaves Object's own properties, such as class, out of the
      // dump.
      info = Introspector.getBeanInfo(clz, Object.class);
    }
    catch (IntrospectionException ie)
    {
      System.err.println("Introspection Exception: " + clz.getName());
      ie.printStackTrace();

      // On failure only the header lines have been printed, without the closing rule.
      return;
    }

    PropertyDescriptor[] props = null;

    props = info.getPropertyDescriptors();

    IndexedPropertyDescriptor ipd = null;

    for (int i = 0; i < props.length; i++)
    {
      // Indexed descriptors are tested first because IndexedPropertyDescriptor extends
      // PropertyDescriptor; the continue keeps them from printing a second time.
      if (props[i] instanceof IndexedPropertyDescriptor)
      {
        ipd = (IndexedPropertyDescriptor) props[i];
        dumpIndexedProperty(ipd);

        continue;
      }

      dumpProperty(props[i]);
    }

    System.out.println("-------------------------------------------------");
  }

  public static void dumpProperty(PropertyDescriptor pd)
  {
    String type = pd.getPropertyType().getName();
    String name = pd.getName();

    System.out.println("|----------------------");
    System.out.println("| Property:" + name);
    System.out.println("| Type:" + type);

    Method readMethod = pd.getReadMethod();

    if (readMethod != null)
    {
      System.out.println("| ReadMethod:" + readMethod);
    }

    Method writeMethod = pd.getWriteMethod();

    if (writeMethod != null)
    {
      System.out.println("| WriteMethod:" + writeMethod);
    }

    System.out.println("|----------------------\r\n");
  }

  public static void dumpIndexedProperty(IndexedPropertyDescriptor ipd)
  {
    // For an indexed property this is the element type, e.g. String for a String[] property.
    String type = ipd.getIndexedPropertyType().getName();
    String name = ipd.getName();

    System.out.println("|----------------------");
    System.out.println("| IndexedProperty:" + name);
    System.out.println("| Type:" + type);

    Method readMethod = ipd.getIndexedReadMethod();

    if (readMethod != null)
    {
      System.out.println("| ReadMethod:" + readMethod);
    }

    Method writeMethod = ipd.getIndexedWriteMethod();

    if (writeMethod != null)
    {
      System.out.println("| WriteMethod:" + writeMethod);
    }

    System.out.println("|----------------------\r\n");
  }

  public static Object getProperty(Object target, String property)
  {
    BeanInfo beanInfo = null;
    PropertyDescriptor[] properties = null;
    PropertyDescriptor propDescriptor = null;
    Object value = null;
    Method getValueMethod = null;


    if (target == null)
    {
      System.err.println("No bean specified");
    }

    if (property == null)
    {
      System.err.println("No name specified");
    }


    try
    {
      // No stop class here, so Object's class property is found too and getProperty(x, "class")
      // returns x's class.
      beanInfo = Introspector.getBeanInfo(target.getClass());
    }
    catch (IntrospectionException ex)
    {
      System.err.println("IntrospectionException: " + ex.getMessage());
    }


    properties = beanInfo.getPropertyDescriptors();


    // The scan does not stop at a match; the last descriptor with that name is kept.
    for (int i = 0; i < properties.length; ++i)
    {
      if (property.equals(properties[i].getName()))
      {
        propDescriptor = properties[i];
      }
    }


    // Unknown names and write-only properties both end here with null.
    if (propDescriptor == null || propDescriptor.getReadMethod() == null)
    {
      System.err.println("No readable property " + property);
      return null;
    }

    getValueMethod = propDescriptor.getReadMethod();

    try
    {
      // Getter and access failures also give null, so a null result cannot tell an empty value
      // from a failed read.
      value = getValueMethod.invoke(target);
    }
    catch (Exception e)
    {
      System.err.println("Error in getProperty(): " + e.getMessage());
      value = null;
    }

    return value;
  }

  public static void main(String[] args)
  {
    try
    {
      // The argument must be a fully qualified class name; with no argument the index exception is
      // caught and printed.
      Class clz = Class.forName(args[0]);
      dump(clz);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
