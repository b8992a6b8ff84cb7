package io.prinevel.cube.model;

/**
 * 启动页详情, the object under "DETAIL" of StartPageModel. No caller reads any of its fields yet, so
 * it holds none.
 */
public class StartPageDetailModel {
}
