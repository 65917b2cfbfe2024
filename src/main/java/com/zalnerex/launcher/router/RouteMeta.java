/*
 * A plain holder for a route's path, target class and type. It can be filled either through
 * setters after the no-argument constructor or all at once through the full constructor. The type
 * is ACTIVITY unless it is set otherwise.
 */
package com.zalnerex.launcher.router;

/**
 * A route: its path, the class it opens and what kind of target that is.
 */
public class RouteMeta {
    private String path;
    private Class<?> target;
    private RouteType type = RouteType.ACTIVITY;

    public RouteMeta() {
    }

    public RouteMeta(String path, Class<?> target, RouteType type) {
        this.path = path;
        this.target = target;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Class<?> getTarget() {
        return target;
    }

    public void setTarget(Class<?> target) {
        this.target = target;
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }
}
