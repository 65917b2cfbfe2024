package com.xh.common.bean

/** A catalog node as the server sends it in TextbookCatalogListResp.catalogCoachDto. */
class CatalogLevelChildBean : CatalogLevelBean()
