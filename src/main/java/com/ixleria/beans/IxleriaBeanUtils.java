package com.ixleria.beans;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class IxleriaBeanUtils {

	//Searches the target object for public methods with the supplied name
	public static List getMethodsByName(Object target, String name) {
		return getMethodsByName(target.getClass(), name);
	}

	//Searches the target class for public methods with the supplied name
	public static List getMethodsByName(Class target, String name) {
		
		List methodsFound = new ArrayList();
		
		Method[] methods = target.getMethods();
		Method m;
		if (methods != null) {
			for (int i = 0; i < methods.length; i++) {
				m = methods[i];
				if (Modifier.isPublic(m.getModifiers())) {
					if (m.getName().equals(name)) {
						methodsFound.add(methods[i]);
					}
				}
			}
		}
		
		return methodsFound;
	}
	
	//Returns the method that best matches the parameter types (most exact type matches wins; on a tie the one whose parameter count is closest above the argument count wins, otherwise the earlier one stays).
	public static Method narrowMethodListByTypes(List methodList, Class[] parameterTypes) {

		// Send out the first if that's all there is to choose from
		if (methodList != null && methodList.size() == 1) return (Method) methodList.get(0);

		int paramCount = 0;
		if (parameterTypes != null) paramCount = parameterTypes.length;
		
		Method methodFound = null;
		int methodPoints = -1;
		int controlParamCount = -1;
		
		// An empty list leaves methodFound null. Because methodPoints starts at -1, the first
		// method is always taken, since scores are never below zero.
		for (Iterator i = methodList.iterator(); i.hasNext();) {
			
			Method currentMethod = (Method) i.next();
			int newMethodPoints = 0;
			
			Class[] controlTypes = currentMethod.getParameterTypes();
			if ((controlTypes != null) && (parameterTypes != null)) {
				
				for(int controlParamCountIndex = 0; controlParamCountIndex < controlTypes.length; controlParamCountIndex++) {
					
					// Only exact class equality scores. A subclass argument, or Integer against an
					// int parameter, adds nothing, and a null argument (typed Object) matches only
					// Object parameters.
					if ((parameterTypes.length > controlParamCountIndex) && controlTypes[controlParamCountIndex].equals(parameterTypes[controlParamCountIndex])) {
						newMethodPoints++;
					}
				}
			}
			
			// We want use the object type that is checking the most types
			if (newMethodPoints > methodPoints) {
				
				methodPoints = newMethodPoints;
				methodFound = currentMethod;
				controlParamCount = 0;
				
				if (methodFound.getParameterTypes() != null) controlParamCount = methodFound.getParameterTypes().length;
			
			} else if (newMethodPoints == methodPoints) { 
				
				// If they are the same, find the one which uses the less space, that is one that has the lowest distance from the input paramCount
				int newControlParamCount = 0;
				if (currentMethod.getParameterTypes() != null) newControlParamCount = currentMethod.getParameterTypes().length;
				
				// 9999 marks a method with fewer parameters than arguments. Two such methods never
				// replace each other.
				int currentMethodDistance = 9999;
				int methodFoundDistance = 9999;
				
				// This distance belongs to the current method and the next to the kept one.
				// Example: two arguments, both scoring 2, kept one has 3 parameters (distance 1),
				// current has 2 (distance 0), so the current one wins.
				if (newControlParamCount >= paramCount) currentMethodDistance = newControlParamCount - paramCount;
				if (controlParamCount >= paramCount) methodFoundDistance = controlParamCount - paramCount;
				
				// Switch only when the current method is strictly closer
				if (currentMethodDistance < methodFoundDistance) {

					methodPoints = newMethodPoints;
					methodFound = currentMethod;
					
					controlParamCount = 0;
					if (methodFound.getParameterTypes() != null) controlParamCount = methodFound.getParameterTypes().length;
				}
			}
		}
		
		return methodFound;
	}

	//Returns an array of parameter types for the supplied parameter array.
	public static Class[] convertArgsToTypes(Object[] parameters) {
		List types = new ArrayList();
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				// A null argument gets Object.class, keeping positions aligned with the arguments.
				if (parameters[i] != null) {
					types.add(parameters[i].getClass());
				} else {
					types.add(Object.class);
				}
			}
		}
		
		if (!types.isEmpty()) {
			return (Class[]) types.toArray(new Class[types.size()]);
		} else {
			// Null and empty input both give null, which scoring treats as zero arguments.
			return null;
		}
	}

	//Invokes the method supplied.
	public static Object invokeMethodByName(Object target, String methodName, Object[] parameters)
		throws IllegalArgumentException,
		       IllegalAccessException,
			   InvocationTargetException,
			   NoSuchMethodException {
		
		// Arguments are typed by their runtime class, so the chosen method may still reject them;
		// invoke then throws IllegalArgumentException.
		Method method = narrowMethodListByTypes(getMethodsByName(target, methodName), convertArgsToTypes(parameters));

		if (method != null) {
			return method.invoke(target, parameters);
		} else {
			throw new NoSuchMethodException(target.getClass().getName() + "." + methodName + " not found.");
		}
	}
	
	//Returns all public accessable properties for the target object.
	public static Map getProperties(Object target) {
		Map map = new HashMap();
		try {
			// describe() yields String values. On any exception the stack trace is printed and the
			// map stays empty.
			map.putAll(BeanUtils.describe(target));
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
        if( target instanceof IConfigurable )
        {
            IConfigurable config = ( IConfigurable )target;
            Map properties = config.getProperties();
            if( properties != null )
            {
                // Configured properties are added last, so they replace same-named bean
                // properties.
                map.putAll(properties) ;
            }
        }
		return map;
	}

	//Gets all of the non-indexed properties of a bean.
	public static Map getAllNonIndexedProperties(Object bean){
		Map map = new HashMap();
		
		try {
			List propList = new ArrayList();
			BeanInfo info = Introspector.getBeanInfo(bean.getClass());
			PropertyDescriptor [] properties = info.getPropertyDescriptors();
			
			for (int i = 0; i < properties.length; i++){
				if (!(properties[i] instanceof IndexedPropertyDescriptor)){
					propList.add(properties[i].getName());
				}
			}
			String name = null;
			for (int i = 0; i < propList.size(); i++){
				name = (String) propList.get(i);
				// An IConfigurable bean is read through getProperty, not its getter. An exception
				// stops the loop and returns what was collected so far.
				map.put(name,getProperty(bean,name));
			}
	
			if( bean instanceof IConfigurable )
			{
				IConfigurable config = ( IConfigurable )bean;
				Map configProperties = config.getProperties();
				if( configProperties != null )
				{
					map.putAll(configProperties) ;
				}
			}
		}catch (Exception e) {
			 e.printStackTrace();
		}
		return map;
	}
	
	public static Object getProperty(Object target, String property) {
		if( target instanceof IConfigurable )
		{
			IConfigurable config = ( IConfigurable )target;
			return config.getProperty( property );
		}
		else
		{
			try {
				// Returns the String form of the value, or null if lookup fails.
				return BeanUtils.getProperty(target, property);
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
        return null;
	}
	
	public static Object getProtectedField(String property, Object target) {
		if (property != null) {
			if (target != null) {
				return getFieldValue(property, target.getClass(), target);
			} else {
				return null;
			}	
		} else {
			return null;
		}
	}
	
	public static void setProtectedField(String property, Object target, Object newValue) {
		if (property != null) {
			if (target != null) {
				Field field = findField(property, target.getClass(), target);
				if (field != null) {
					try {
						// A field that cannot be written, such as a static final one, and a value
						// of the wrong type both throw IllegalArgumentException.
						field.set(target, newValue);
					} catch (IllegalAccessException e) {
						throw new IllegalArgumentException("Cannot set field " + property, e);
					}
				}
			}	
		}
	}
	
	private static Object getFieldValue(String property, Class clazz, Object target) {
		Field field = findField(property, clazz, target);
		if (field != null) {
			try {
				return field.get(target);
			} catch (IllegalAccessException e) {
				return null;
			}
		} else {
			return null;
		}	
	}
	
	private static Field findField(String property, Class clazz, Object target) {
		if (property != null) {
			if (clazz != null) {
				// The nearest declaration wins, so a subclass field hides a same-named superclass
				// field. Private and static fields are included.
				Field[] fields = clazz.getDeclaredFields();
				Field field;
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].getName().equals(property)) {
						field = fields[i];
						field.setAccessible(true);
						return field;
					}
				}
				
				// The walk stops at Object, whose superclass is null.
				if( (clazz.getSuperclass() != null) && !clazz.equals(clazz.getSuperclass()) ) {
					return findField(property, clazz.getSuperclass(), target);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

}
