/*
 * Creates an array of a given length from a JVM array class name such as "[I" or
 * "[Ljava.lang.String;". The element type is resolved from the descriptor letter after the
 * bracket, and class element types are loaded through a class loader.
 */
package com.ixleria.util;

import java.lang.reflect.Array;

public class ArrayUtils {

  /**
   * Works from the class's name, so clazz is expected to be an array class.
   */
  public static Object newInstance(Class clazz, int length, ClassLoader classLoader) 
    throws ClassNotFoundException{
  
    return newInstance(clazz.getName(), length, classLoader);
    
  }
  
  public static Object newInstance(String className, int length, ClassLoader classLoader) 
    throws ClassNotFoundException{
    
    // Drops anything before the first '['; a name without '[' makes indexOf return -1 and
    // substring throw.
    className = className.substring(className.indexOf('['), className.length());

    // After the loop i counts the leading brackets, e.g. 1 for "[J".
    int i = 0;
    for (i=0; i<className.length(); i++){
      if (className.charAt(i) != '[')
        break;
    }

    Class componentType = null;

    // only one-dimensional arrays get a component type
    if (i <= 1){
      // The letter after the bracket picks a primitive type, e.g. 'J' gives long and 'Z' boolean;
      // any other letter leaves componentType null.
      char componentTypeId = className.charAt(i);

      switch (componentTypeId){
        case 'I':{
          componentType = Integer.TYPE;
          break;
        }
        case 'B':{
          componentType = Byte.TYPE;
          break;
        }
        case 'Z':{
          componentType = Boolean.TYPE;
          break;
        }
        case 'S':{
          componentType = Short.TYPE;
          break;
        }
        case 'L':{
          // Strips the 'L' and the trailing ';', e.g. "[Ljava.lang.String;" gives
          // "java.lang.String".
          String realClassName = className.substring(i+1, className.length() - 1);
          // Without a loader, the thread's context class loader is used.
          if (classLoader == null ){
            classLoader = Thread.currentThread().getContextClassLoader();
          }
          componentType = classLoader.loadClass( realClassName );
          break;
        }
        case 'D':{
          componentType = Double.TYPE;
          break;
        }
        case 'F':{
          componentType = Float.TYPE;
          break;
        }
        case 'J':{
          componentType = Long.TYPE;
          break;
        }
        case 'C':{
          componentType = Character.TYPE;
          break;
        }
      }
    }

    // E.g. "[I" with length 3 gives an int[3]; a null componentType, as for two or more brackets,
    // makes Array.newInstance throw NullPointerException.
    Object array = Array.newInstance(componentType, length);

    return array;
  }
}
