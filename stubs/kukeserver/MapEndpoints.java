// Part of the stand-in REST server: the endpoints of dashboard, map, filter and courses.
package kukeserver;

public class MapEndpoints {
}
