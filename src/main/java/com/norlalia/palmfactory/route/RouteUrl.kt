package com.norlalia.palmfactory.route

/**
 * Route paths for each screen. Each detail path extends its list page's path, e.g.
 * /example/examples and /example/examples/detail.
 */
object RouteUrl {

    //主界面 tab
    const val MAIN_TAB_HOME = "/main/tab/home"//首页
    const val MAIN_TAB_PRODUCT = "/main/tab/product"//产品
    const val MAIN_TAB_STATISTICS = "/main/tab/statistics"//数算中心
    const val MAIN_TAB_MINE = "/main/tab/mine"//我的

    const val DATA_DATACENTRE = "/data/datacentre"//大数据中心
    //公司介绍
    const val COMPANY_INTRODUCTIONS = "/company/introductions"//公司介绍
    const val COMPANY_INTRODUCTIONS_DETAIL = "/company/introductions/detail"//公司介绍详情
    //团队介绍
    const val TEAM_INTRODUCTIONS = "/team/introductions"//团队介绍
    const val TEAM_INTRODUCTIONS_DETAIL = "/team/introductions/detail"//团队介绍详情
    //产品介绍
    const val PRODUCT_PRODUCTS_DETAIL = "/product/products/detail"//产品介绍详情
    //案例展示
    const val EXAMPLE_EXAMPLES = "/example/examples"//案例展示
    const val EXAMPLE_EXAMPLES_DETAIL = "/example/examples/detail"//案例展示详情
}
