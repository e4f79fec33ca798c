/*
 * Calls a method by name through reflection. MethodBuilder collects a target (an instance, or a
 * class via setStatic) and the parameter types and values in call order. execute then finds the
 * method in the class or a superclass, makes it accessible and invokes it. An unfound method
 * surfaces as NoSuchMethodException from execute.
 */
package com.ixvotix.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class ReflectionHelper {

    public static class MethodBuilder {

        /**
         * Needs setStatic before execute; otherwise no class is known, and the lookup throws
         * NoSuchMethodException at once.
         */
        public MethodBuilder(String methodName) {
            this(null, methodName);
        }

        public MethodBuilder(Object instance, String methodName) {
            m_instance = instance;
            m_methodName = methodName;
            m_parameterClasses = new ArrayList();
            m_parameters = new ArrayList();
            // Uses the runtime class, so lookup starts at the most derived type and walks up from
            // there.
            m_class = instance != null ? instance.getClass() : null;
        }

        /**
         * Types are matched exactly by getDeclaredMethod, so pass the declared parameter type
         * rather than a subtype; call order sets argument order.
         */
        public <T> MethodBuilder addParameter(Class<T> parameterType, T value) {
            m_parameterClasses.add(parameterType);
            m_parameters.add(value);
            return this;
        }

        public Object execute() throws Exception {
            Class[] parameterClasses = new Class[m_parameterClasses.size()];
            parameterClasses = m_parameterClasses.toArray(parameterClasses);
            Method method = ReflectionHelper.findMethod(m_class, m_methodName, parameterClasses);
            // The lookup also finds non-public methods, which can be invoked only once accessible.
            method.setAccessible(true);

            Object[] parameters = m_parameters.toArray();
            if (m_isStatic) {
                // A static invoke ignores the receiver, so null is passed.
                return method.invoke(null, parameters);
            }
            return method.invoke(m_instance, parameters);
        }

        /**
         * Replaces any class taken from an instance; with m_isStatic set, that instance is then
         * never used.
         */
        public MethodBuilder setStatic(Class staticClass) {
            m_isStatic = true;
            m_class = staticClass;
            return this;
        }

        private final String m_methodName;
        private final Object m_instance;
        private List<Class<?>> m_parameterClasses;
        private List<Object> m_parameters;
        private Class<?> m_class;
        private boolean m_isStatic;
    }

    /**
     * SneakyThrows lets the checked NoSuchMethodException escape without being declared.
     */
    @SneakyThrows
    static Method findMethod(Class clazz, String methodName, Class[] parameterClasses) {
        return ReflectionHelper.getDeclaredMethodWithTraversal(clazz, methodName, parameterClasses);
    }

    private static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ex) {
        }
        return false;
    }

    /**
     * Checks each class up to Object. For example, a method declared only in the parent fails on
     * the child, then matches on the parent. Interfaces are not searched, and the exception thrown
     * past Object has no message.
     */
    private static Method getDeclaredMethodWithTraversal(
        Class<?> clazz, String methodName, Class<?>... parameterTypes)
        throws NoSuchMethodException {
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }
}
