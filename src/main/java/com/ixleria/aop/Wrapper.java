package com.ixleria.aop;

import com.ixleria.beans.IxleriaBeanUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Proxy handler that forwards each call by method name to the target, falling back to the
 * wrapper's own methods.
 */
public class Wrapper implements IWrapper, InvocationHandler
{
  protected Object target = null;

  protected Map dontCall = new HashMap();

  public Wrapper()
  {
  }

  public Wrapper(Object target)
  {
    this.target = target;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    try
    {
      // A method that once matched nowhere is remembered, and later calls to it return null
      // without another lookup, until setTarget installs a new target.
      if (!dontCall.containsKey(method))
      {
        return doInvoke(proxy, target, method, args);
      }
    }
    catch (NoSuchMethodException nsme)
    {
      dontCall.put(method, "");

      return null;
    }
    catch (Throwable t)
    {
      return handleException(proxy, target, method, args, t);
    }

    return null;
  }

  public Object doInvoke(Object proxy, Object bean, Method method, Object[] args) throws Throwable
  {
    if (bean == null)
    {
      // With no target, calls go to the wrapper's own method of the same name.
      return IxleriaBeanUtils.invokeMethodByName(this, method.getName(), args);
    }
    else
    {
      try
      {
        return IxleriaBeanUtils.invokeMethodByName(bean, method.getName(), args);
      }
      catch (NoSuchMethodException nsme)
      {
        return IxleriaBeanUtils.invokeMethodByName(this, method.getName(), args);
      }
    }
  }

  /**
   * Subclasses override this to translate or swallow errors; the default rethrows.
   */
  public Object handleException(Object proxy, Object target, Method method, Object[] args, Throwable t) throws Throwable
  {
    throw t;
  }

  public Object getTarget()
  {
    return target;
  }

  public void setTarget(Object target)
  {
    this.target = target;
    // The new target may have the methods the old one lacked.
    dontCall.clear();
  }
}
