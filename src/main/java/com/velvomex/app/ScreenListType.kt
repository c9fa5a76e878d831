package com.velvomex.app

import com.google.gson.reflect.TypeToken
import com.velvomex.app.model.ScreenModel

// Gson 解析 List<ScreenModel> 所需的泛型类型
class ScreenListType : TypeToken<List<ScreenModel>>()
