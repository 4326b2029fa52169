package com.zaldarex.duplicatesfinder.model.repository

private const val PATH_CAMERA_IMAGES = "/DCIM/Camera"
