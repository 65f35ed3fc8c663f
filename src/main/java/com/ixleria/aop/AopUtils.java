/*
 * Collects, by reflection, the types a class can be treated as, walking its superclass chain and
 * its interface graph. getTargetInterfaces gives each interface reachable from the class, its
 * superclasses and their superinterfaces, once each; getTargetTypes lists the concrete classes
 * below Object, then those interfaces, then Object last.
 */
package com.ixleria.aop;

import java.util.ArrayList;
import java.util.List;

public abstract class AopUtils
{
  public static Class[] getTargetInterfaces(Class clazz)
  {
    List itfList = new ArrayList();

    itfList = recurseTargetInterfaces(clazz, itfList);

    if (itfList != null && itfList.size() > 0)
    {
      return (Class[]) itfList.toArray(new Class[itfList.size()]);
    }

    // Null rather than an empty array comes back when no interface is reachable, e.g. for Object.
    return null;
  }

  protected static List recurseTargetInterfaces(Class clazz, List itfList)
  {
    // An interface passed in lists itself; the contains checks stop a shared superinterface being
    // added or walked twice.
    if (clazz.isInterface() && !itfList.contains(clazz))
    {
      itfList.add(clazz);
    }

    Class[] itfs = clazz.getInterfaces();

    if (itfs != null && itfs.length > 0)
    {
      for (int i = 0; i < itfs.length; i++)
      {
        if (!itfList.contains(itfs[i]))
        {
          itfList.add(itfs[i]);
          recurseTargetInterfaces(itfs[i], itfList);
        }
      }
    }

    Class cls = clazz.getSuperclass();

    if (cls != null)
    {
      recurseTargetInterfaces(cls, itfList);
    }

    return itfList;
  }

  public static Class[] getTargetTypes(Class clazz)
  {
    List typeList = new ArrayList();

    if (!clazz.isInterface())
    {
      Class cls = clazz;

      while (cls != null && !cls.equals(Object.class))
      {
        typeList.add(cls);
        cls = cls.getSuperclass();
      }
    }

    typeList.addAll(recurseTargetInterfaces(clazz, new ArrayList()));
    typeList.add(Object.class);

    return (Class[]) typeList.toArray(new Class[typeList.size()]);
  }
}
